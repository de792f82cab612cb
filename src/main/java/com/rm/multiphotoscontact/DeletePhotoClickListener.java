/*
 * Deletes the photo file at index in holder.files when the dialog button is pressed. It then
 * relists the photos through onLoaded(null), empties the contacts_cache preference and sets
 * RESULT_OK; any exception silently skips the remaining steps.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.content.DialogInterface;

class DeletePhotoClickListener implements DialogInterface.OnClickListener {
    final PhotoItemClickListener holder;
    final int index;

    DeletePhotoClickListener(PhotoItemClickListener holder, int index) {
        super();
        this.holder=holder;this.index=index;
    }
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        try
        {
            String fname=holder.files[index].getPath();
            // A Dropbox-fetched file also zeroes that number's downloaded size, which
            // resetDropboxEntry saves right away.
            if (fname.endsWith("dropbox.jpg"))
                holder.action.store.resetDropboxEntry(holder.action.mobile);
            holder.files[index].delete();
            // Lists what is left; with nothing left the grid shows the Dropbox tile again.
            holder.action.photosListed=false;
            holder.action.onLoaded(null);
            holder.action.prefs.edit().putString("contacts_cache", "").apply();
            holder.action.setResult(Activity.RESULT_OK);
        }
        catch (Exception ex1) {}
    }
}
