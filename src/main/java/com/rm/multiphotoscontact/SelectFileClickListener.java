/*
 * Saves the file at index as the photo for the activity's raw contact and sets RESULT_OK with the
 * activity's result intent when the dialog button is pressed.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.content.DialogInterface;

class SelectFileClickListener implements DialogInterface.OnClickListener {

    final PhotoItemClickListener holder;
    final int index;

    SelectFileClickListener(PhotoItemClickListener holder, int index) {
        this.holder=holder;
        this.index=index;
    }
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        holder.action.saveContactPhoto(holder.files[index],holder.action.rawContactId);
        holder.action.setResult(Activity.RESULT_OK, holder.action.resultIntent);
    }
}
