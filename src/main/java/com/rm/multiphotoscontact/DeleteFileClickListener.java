package com.rm.multiphotoscontact;

import android.app.Activity;
import android.content.DialogInterface;

class DeleteFileClickListener implements DialogInterface.OnClickListener {

    final PhotoItemClickListener holder;
    final int index;

    /**
     * index is the position in holder.files of the file this dialog acts on.
     */
    DeleteFileClickListener(PhotoItemClickListener holder, int index) {
        this.holder=holder;this.index=index;
    }
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        try
        {
            holder.files[index].delete();
            // When this was the last file, the contact photo is cleared and the grid is emptied on
            // the UI handler.
            if (holder.files.length==1)
            {
                // no more files - erase the current thumbnail
                holder.action.saveContactPhoto(null,holder.action.rawContactId);
                holder.action.handler.post(new ClearAdapterTask(this));
            }
            else
            {
                if (index==0)
                {
                    // after deleting the original (the first file) we set the top of the rest as the thumbnail.
                    holder.action.saveContactPhoto(holder.files[1],holder.action.rawContactId);
                    ContactPhotoCache.getInstance().saveOriginal(holder.files[1], holder.action.mobile);
                    holder.files[1].delete();
                }
                ContactPhotoCache.getInstance().loadPhotos(holder.action,holder.action.mobile);
            }
            holder.action.setResult(Activity.RESULT_OK, holder.action.resultIntent);
        }
        catch (Exception ex1) {}
    }

}
