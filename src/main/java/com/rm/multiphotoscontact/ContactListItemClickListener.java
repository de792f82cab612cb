/*
 * Opens the ContactAction screen for a tapped contact row. It passes the row's ContactItem fields
 * and any pending incoming image path as extras, and starts the screen for result with request
 * code 1.
 */
package com.rm.multiphotoscontact;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ContactListItemClickListener implements AdapterView.OnItemClickListener{

	/**
	 * on select contact
	 */
	final MainActivity activity;
	
	ContactListItemClickListener(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		//Click on a list line. Grab data of the selected contact
		try{
			// All fields come from the same row; the cast expects the list to hold ContactItem
			// objects, and any exception here ends in the empty catch below.
			final int contactId=((ContactItem)activity.contactList.getItemAtPosition(position)).contactId;
			final int rawContactId=((ContactItem)activity.contactList.getItemAtPosition(position)).rawContactId;
			final int photoId=((ContactItem)activity.contactList.getItemAtPosition(position)).photoId;
			final String displayName=((ContactItem)activity.contactList.getItemAtPosition(position)).displayName;
			final String phoneNumber=((ContactItem)activity.contactList.getItemAtPosition(position)).phoneNumber;
			
			final Intent intent = new Intent(activity.getApplicationContext(), ContactAction.class);
			intent.putExtra("contactId", contactId);
			intent.putExtra("rawContactId", rawContactId);
			// The photo id travels under the key rawPhotoId, not photoId.
			intent.putExtra("rawPhotoId", photoId);
			intent.putExtra("name", displayName);
			intent.putExtra("mobile", phoneNumber);
			if(activity.incomingImagePath!=null){
				intent.putExtra("received_image", activity.incomingImagePath);
			}
			// Cleared so that later clicks no longer carry the incoming image.
			activity.incomingImagePath=null;
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			activity.startActivityForResult(intent,1);
		}catch(Exception ex){}
	}
}
