// Stand-in for Google Play services' com.google.android.gms.drive.query.Filters: makes query filters.
package com.google.android.gms.drive.query;

public final class Filters {

	private Filters() {
	}

	// TITLE is the only searchable field (see Filter).
	public static Filter eq(SearchableField field, Object value) {
		return new Filter(value);
	}
}
