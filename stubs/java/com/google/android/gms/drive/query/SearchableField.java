// Stand-in for Google Play services' com.google.android.gms.drive.query.SearchableField: the fields a query can
// test; a file of the local Drive has only its title.
package com.google.android.gms.drive.query;

public class SearchableField {

	public static final SearchableField TITLE = new SearchableField();

	private SearchableField() {
	}
}
