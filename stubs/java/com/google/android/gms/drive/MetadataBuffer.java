// Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer: the files a query found.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public class MetadataBuffer {

	private final List<Metadata> items = new ArrayList<Metadata>();

	MetadataBuffer() {
	}

	void add(Metadata metadata) {
		items.add(metadata);
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}

	public void release() {
		items.clear();
	}
}
