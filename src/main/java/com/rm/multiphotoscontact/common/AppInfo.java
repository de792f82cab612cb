/*
 * Plain data holder for one catalog entry; LoadAppsTask fills it and AppListAdapter displays it.
 */
package com.rm.multiphotoscontact.common;

class AppInfo {
	String id;
	String description;
	String packageName;
	String url;
	String iconUrl;
	String name;
}
