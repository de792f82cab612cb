// Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet: the title a new file of the
// local Drive (see Drive) gets.
package com.google.android.gms.drive;

public class MetadataChangeSet {

	final String title;

	MetadataChangeSet(String title) {
		this.title = title;
	}

	public static class Builder {
		private String title;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		// A local file keeps no MIME type.
		public Builder setMimeType(String mimeType) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title);
		}
	}
}
