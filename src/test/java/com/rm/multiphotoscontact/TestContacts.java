package com.rm.multiphotoscontact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.android.providers.contacts.StandInContactsProvider;

import org.robolectric.Robolectric;

/** Seeds the contacts provider stand-in through the resolver, as an app would. */
class TestContacts {

	static void register() {
		// Must run before any insert, since the authority reaches this provider only once it is
		// registered.
		Robolectric.setupContentProvider(StandInContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with a name and a mobile number; returns its raw contact id. */
	static long addContact(ContentResolver resolver, String name, String phone) {
		// An empty raw contact is inserted first, and its id links the name and phone rows. In a
		// fresh provider the first id is 1.
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return rawId;
	}

	/** Gives the raw contact a photo row; returns the row's data id. */
	static long setPhoto(ContentResolver resolver, long rawId, byte[] jpeg) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		values.put(Photo.PHOTO, jpeg);
		// In StandInContactsProvider, photo bytes inserted here also become the contact's display
		// photo file.
		return ContentUris.parseId(resolver.insert(ContactsContract.Data.CONTENT_URI, values));
	}
}
