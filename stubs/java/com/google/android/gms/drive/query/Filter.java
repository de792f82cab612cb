// Stand-in for Google Play services' com.google.android.gms.drive.query.Filter: a test on a file of the local
// Drive. A local file has only its title (SearchableField.TITLE), so a filter tests the title.
package com.google.android.gms.drive.query;

public class Filter {

	private final Object value;

	Filter(Object value) {
		this.value = value;
	}

	boolean matches(String title) {
		return value.equals(title);
	}
}
