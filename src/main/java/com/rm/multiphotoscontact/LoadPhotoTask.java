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

/**
 * Loads a contact photo and caches it per raw contact id.
 */
class LoadPhotoTask extends AsyncTask {
    private int rawContactId;
    private int photoId;
    final MainActivity activity;

    LoadPhotoTask(MainActivity paramMainActivity) {
        activity = paramMainActivity;
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObject) {
        return loadContactPhoto((Integer[]) paramArrayOfObject);
    }

    @Override
    protected void onPostExecute(Object paramObject) {
        onPhotoLoaded((Drawable) paramObject);
    }

    protected Drawable loadContactPhoto(Integer... paramVarArgs) {
        rawContactId = paramVarArgs[0];
        photoId = paramVarArgs[1];
        Drawable photo = null;
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                // Both branches run the same query.
                cursor = activity.getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                        new String[]{"data15"}, null, null, null);
            } else {
                Uri localUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                cursor = activity.getContentResolver().query(localUri,
                        new String[]{"data15"}, null, null, null);
            }
            if ((cursor != null) && cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] imgBytes = cursor.getBlob(0);
                BitmapFactory.Options localOptions = new BitmapFactory.Options();
                localOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, localOptions);
                // The sample size scales the longest side down to about jpegQuality; for example
                // 960/96 gives 10, and values below 1 are clamped to 1.
                localOptions.inSampleSize = (Math.max(localOptions.outWidth, localOptions.outHeight) / activity.jpegQuality);
                localOptions.inSampleSize = (localOptions.inSampleSize < 1 ? 1 : localOptions.inSampleSize);
                localOptions.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, localOptions);
                if (bm != null) {
                    photo = new BitmapDrawable(activity.getResources(), bm);
                } else {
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
        // Any failure or missing blob yields blankPhoto, so the result is never null.
        if (photo == null) {
            photo = activity.blankPhoto;
        }
        return photo;
    }

    protected void onPhotoLoaded(Drawable paramDrawable) {
        activity.runningTasks.remove(this);
        if (paramDrawable == null) {
            paramDrawable = activity.placeholderPhoto;
            activity.cacheDrawable(rawContactId, paramDrawable);
        } else if (paramDrawable != activity.blankPhoto) {
            activity.cacheDrawable(rawContactId, paramDrawable);
        }
        ((ContactsAdapter) activity.contactList.getAdapter()).notifyDataSetChanged();
    }
}
