/*
 * Loads one contact photo off the UI thread and puts it in the activity's drawable cache.
 * loadContactPhoto reads the data15 blob of the Data row whose id is photoId. It decodes the
 * bounds first, then decodes the bitmap scaled toward thumbnailSize. When there is no blob or
 * decoding fails, it returns blankPhoto. onPhotoLoaded removes the task from runningTasks, caches
 * any result other than blankPhoto under the raw contact id, and refreshes the list.
 */
package com.rm.multiphotoscontact;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

class LoadPhotoTask extends AsyncTask {
    /**
     * Kept from the params so that onPhotoLoaded knows which cache entry to fill.
     */
    private int rawContactId;
    private int photoId;
    final MainActivity activity;

    LoadPhotoTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadContactPhoto((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPhotoLoaded((Drawable) result);
    }

    protected Drawable loadContactPhoto(Integer... params) {
        rawContactId = params[0];
        photoId = params[1];
        Drawable photo = null;
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cursor = activity.getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                        new String[]{"data15"}, null, null, null);
            } else {
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                cursor = activity.getContentResolver().query(photoUri,
                        new String[]{"data15"}, null, null, null);
            }
            // No row, or a null blob, leaves photo null, and it becomes blankPhoto below.
            if ((cursor != null) && cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] imgBytes = cursor.getBlob(0);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the width and height into options and allocates no
                // bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
                // The sample size scales the longest side down to about thumbnailSize; for example
                // 960/96 gives 10, and values below 1 are clamped to 1.
                options.inSampleSize = (Math.max(options.outWidth, options.outHeight) / activity.thumbnailSize);
                options.inSampleSize = (options.inSampleSize < 1 ? 1 : options.inSampleSize);
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
                if (bm != null) {
                    photo = new BitmapDrawable(activity.getResources(), bm);
                } else {
                    // Undecodable bytes fall back to blankPhoto.
                    photo = activity.blankPhoto;
                }
            }
        } catch (Exception e) {
            photo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (photo == null) {
            // blankPhoto is returned for every failure.
            photo = activity.blankPhoto;
        }
        return photo;
    }

    protected void onPhotoLoaded(Drawable drawable) {
        // The task removes itself from runningTasks once its result is back.
        activity.runningTasks.remove(this);
        if (drawable == null) {
            drawable = activity.placeholderPhoto;
            activity.cacheDrawable(rawContactId, drawable);
        } else if (drawable != activity.blankPhoto) {
            activity.cacheDrawable(rawContactId, drawable);
        }
        ((ContactsAdapter) activity.contactList.getAdapter()).notifyDataSetChanged();
    }
}
