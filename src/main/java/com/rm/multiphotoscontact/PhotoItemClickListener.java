/*
 * Handles taps on a photo grid in ContactAction. In Dropbox mode any tap opens Dropbox. With a
 * contact selected, it opens the tapped file full screen. Otherwise it asks what to do with the
 * file, offering replace, delete or cancel for ori.jpg, and assign, delete or cancel for any other
 * photo.
 */
package com.rm.multiphotoscontact;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class PhotoItemClickListener implements AdapterView.OnItemClickListener{
	
	final ContactAction action;
	final boolean openDropBox;
	/**
	 * Indexed by the adapter position, so it must be in the same order as the grid's items.
	 */
	final File[] files;
	
	PhotoItemClickListener(ContactAction action, boolean openDropBox, File[] files){
		this.action=action;
		this.openDropBox=openDropBox;
		this.files=files;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
	// another photo is selected
		if(openDropBox){
			//Open Dropbox page
			action.openDropBox();
			return;
		}
		if(action.contactSelected){
			Intent intent = new Intent(action,ImageFullScreenActivity.class);
			intent.putExtra("img", files[position].getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			action.startActivity(intent);
		}else{
			// The file named ori.jpg gets its own dialog, with a file-delete listener rather than
			// the photo-delete one.
			if(files[position].getName().equals("ori.jpg")){
				
				// ask to overwrite
				AlertDialog.Builder builder = new AlertDialog.Builder(action);
				builder.setTitle(R.string.original_image);
				builder.setMessage(R.string.original_replace);
				builder.setPositiveButton(R.string.yes, new OverwriteConfirmListener(this));
				builder.setNeutralButton(R.string.action_delete, new DeleteFileClickListener(this,position));
				builder.setNegativeButton(R.string.cancel, new NoOpClickListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(action);
				builder.setTitle(R.string.action);
				builder.setMessage(R.string.action_possible);
				builder.setPositiveButton(R.string.action_assign, new SelectFileClickListener(this,position));
				builder.setNeutralButton(R.string.action_delete, new DeletePhotoClickListener(this,position));
				builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

}
