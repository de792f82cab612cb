// Stand-in for Google Play services' com.google.android.gms.drive.query.Query: the filters a file of the local
// Drive (see com.google.android.gms.drive.Drive) must all pass.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

	private final List<Filter> filters;

	Query(List<Filter> filters) {
		this.filters = filters;
	}

	public boolean matches(String title) {
		for (Filter filter : filters) {
			if (!filter.matches(title)) {
				return false;
			}
		}
		return true;
	}

	public static class Builder {
		private final List<Filter> filters = new ArrayList<Filter>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(filters);
		}
	}
}
