/*
 * Builds the contact list in the background and installs it on the UI thread. loadContacts first
 * shows a wait dialog through the activity's handler. It then tries a cached string in prefs that
 * matches the current filterMode and is under an hour old. Otherwise it reads phone rows to map
 * raw contact ids to E.164 numbers and record aliases, runs a one-time folder migration, and walks
 * the Data rows applying filterMode before saving the cache and aliases. Progress percentages go
 * through publishProgress to updateProgress. showContacts then sets the adapter, restores the
 * query and scroll position, and uses the shared count field for the empty view and the title.
 */
package com.rm.multiphotoscontact;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class LoadContactsTask extends AsyncTask {
    /**
     * Set by ShowProgressRunnable on the handler's thread, so it may still be null when progress
     * or cancellation arrives.
     */
    ProgressDialog progressDialog;
    final MainActivity activity;
    /**
     * Number of contacts put into the list by the last load. showContacts reads it for the empty
     * view and the title.
     */
    private int count = 0;

    LoadContactsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadContacts((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showContacts((List) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

    // cache format: filter#timestamp#fields separated by "§", 7 per contact
    private void saveContactsCache(ArrayList<ContactItem> contacts) {
        int size = contacts.size();
        // An empty list is never written, so any older cache string stays in prefs.
        if (size > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(activity.filterMode).append("#");
            // This timestamp is what loadContacts compares against one hour.
            buffer.append(System.currentTimeMillis()).append("#");
            int i = 0;
            while (i < size) {
                ContactItem item = contacts.get(i);
                if (i > 0) {
                    buffer.append("§");
                }
                // Fields are separated only by "§", so a name containing "§" shifts every field
                // after it when read back.
                buffer.append(item.rawContactId).append("§");
                buffer.append(item.contactId).append("§");
                buffer.append(item.phoneNumber).append("§");
                buffer.append(item.displayName).append("§");
                buffer.append(item.photoId).append("§");
                buffer.append(item.photoCount).append("§");
                // Records are joined with "§" too and have no trailing separator, so each group of
                // seven fields is one contact. Two contacts give 14 fields.
                buffer.append(item.favorite);
                i += 1;
            }
            activity.prefs.edit().putString("contacts_cache", buffer.toString()).apply();
        }
    }

    /**
     * Runs on the worker thread and returns the list for showContacts, or null if the Data query
     * fails or the task is cancelled.
     */
    protected List<ContactItem> loadContacts(Void... params) {
        // The dialog is built in ShowProgressRunnable through activity.handler rather than on this
        // worker thread.
        activity.handler.post(new ShowProgressRunnable(this));
        // Both lists are rebuilt by this load. contactKeys holds raw ids that have a number, and
        // listedContactIds holds contact ids already added.
        activity.contactKeys.clear();
        activity.listedContactIds.clear();
        ArrayList contacts = new ArrayList();
        // Photo counts are loaded here so that later getView calls on the adapter can read them.
        ContactPhotoCache.getInstance().loadCounts();
        String cache = activity.prefs.getString("contacts_cache", "");
        if (!cache.equals("")) {
            try {
                // A limit of 3 keeps any "#" inside the contact fields in the third part.
                String[] cacheSplit = cache.split("#", 3);
                int cacheFilter = Integer.parseInt(cacheSplit[0]);
                long cacheTime = Long.parseLong(cacheSplit[1]);
                // The cache is used only when it matches the current filterMode and is under
                // an hour old.
                if ((cacheFilter == activity.filterMode) && (System.currentTimeMillis() - cacheTime < DateUtils.HOUR_IN_MILLIS)) {
                    // A limit of -1 keeps trailing empty fields, so an empty last value does not
                    // shorten the array.
                    String[] cacheContent = cacheSplit[2].split("§", -1);
                    // Integer division drops an incomplete trailing record. For example, 15 fields
                    // give 2 contacts.
                    int cacheSize = cacheContent.length / 7;
                    int i = 0;
                    int inc = 1;
                    while (i < cacheSize) {
                        ContactItem cachedItem = new ContactItem();
                        cachedItem.rawContactId = Integer.parseInt(cacheContent[(i * 7)]);
                        cachedItem.contactId = Integer.parseInt(cacheContent[(i * 7 + 1)]);
                        cachedItem.phoneNumber = cacheContent[(i * 7 + 2)];
                        cachedItem.displayName = cacheContent[(i * 7 + 3)];
                        // A cached record whose number equals activity.newMobile takes
                        // activity.newPhotoId instead of its stored photo id.
                        if ((activity.newMobile == null) || (!cachedItem.phoneNumber.equals(activity.newMobile))) {
                            cachedItem.photoId = Integer.parseInt(cacheContent[(i * 7 + 4)]);
                        } else {
                            cachedItem.photoId = activity.newPhotoId;
                        }
                        // photoCount comes from contactRepository rather than from the record.
                        cachedItem.photoCount = activity.contactRepository.getPhotoSetting(cachedItem.phoneNumber);
                        cachedItem.favorite = cacheContent[(i * 7 + 6)].equals("true");
                        // Percent of cached records read so far. The first of 4 gives 25.
                        publishProgress(new Integer[]{Integer.valueOf((int) ((float) inc / cacheSize * 100.0F))});
                        inc++;
                        contacts.add(cachedItem);
                        i++;
                    }
                    count = cacheSize;
                    if (activity.newMobile != null) {
                        // Rewrites the cache so that the newPhotoId set for newMobile is kept in
                        // it.
                        saveContactsCache(contacts);
                    }
                    return contacts;
                }
            } catch (Exception e) {
                // items read before the failing record are dropped, the provider path fills the list
                contacts.clear();
                activity.contactKeys.clear();
                activity.listedContactIds.clear();
            }
        }
        // Reads every phone row, sorted by the number column data1.
        Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, "data1");
        // Keys are raw contact ids as strings, and values are the numbers chosen for them.
        HashMap rawIdToNumber = new HashMap();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Maps an extra number of a raw contact to the number kept for that contact.
        HashMap mapAliases = new HashMap();
        int rowCount;
        if (phoneCursor != null) {
            rowCount = phoneCursor.getCount();
            // The cursor is placed on the first row, then advanced once per later pass for
            // rowCount rows.
            phoneCursor.moveToFirst();
            int i = 0;
            while (i < rowCount) {
                if (i > 0) {
                    phoneCursor.moveToNext();
                }
                String rawContactId = phoneCursor.getString(phoneCursor.getColumnIndex("raw_contact_id"));
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                // data2 is the phone type. A value of 2 is Phone.TYPE_MOBILE.
                String phoneType = phoneCursor.getString(phoneCursor.getColumnIndex("data2"));
                if ((phoneNumber != null) && (!phoneNumber.equalsIgnoreCase("null"))) {
                    try {
                        // If parsing fails, the number is kept as the provider gave it.
                        phoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, activity.defaultRegion), PhoneNumberUtil.PhoneNumberFormat.E164);
                    } catch (Exception ignored) {
                    }
                    // A later mobile number replaces the stored one, and the old number becomes
                    // its alias. Any other later number becomes an alias of the stored one. For
                    // example, raw id 5 with home H then mobile M ends as 5 -> M with alias H ->
                    // M.
                    if (rawIdToNumber.containsKey(rawContactId)) {
                        if ((phoneType != null) && (phoneType.equals(String.valueOf(2)))) {
                            String previousNumber = (String) rawIdToNumber.get(rawContactId);
                            rawIdToNumber.put(rawContactId, phoneNumber);
                            mapAliases.put(previousNumber, phoneNumber);
                        } else {
                            mapAliases.put(phoneNumber, rawIdToNumber.get(rawContactId));
                        }
                    } else {
                        // contactKeys gets each raw id once, on its first number.
                        activity.contactKeys.add(rawContactId);
                        rawIdToNumber.put(rawContactId, phoneNumber);
                    }
                }
                i++;
            }
            phoneCursor.close();
        }
        // Data holds several rows per contact, sorted here by lowercased name. listedContactIds
        // keeps only the first usable row of each contact.
        Cursor dataCursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"display_name", "raw_contact_id", "photo_id", "contact_id", "in_visible_group"},
                null, null, "lower(display_name)");
        if (dataCursor == null) {
            // A null result leaves showContacts without a list, so the current adapter stays in
            // place.
            return null;
        }

        try {
            // The flag is saved before the work starts, so a failed migration is not tried again.
            if (!activity.prefs.getBoolean("migrationDirsOnce", false)) {
                activity.prefs.edit().putBoolean("migrationDirsOnce", true).apply();
                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact");
                String[] foldersList = dir.list();
                int i = 0;
                while (foldersList != null && i < foldersList.length) {
                    // Only folders named by a known raw contact id are renamed to that contact's
                    // number. ".nomedia" and names starting with "+" are left as they are.
                    if ((!foldersList[i].equals(".nomedia")) && (!foldersList[i].startsWith("+")) &&
                            (new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/" + foldersList[i]).isDirectory()) &&
                            (rawIdToNumber.containsKey(foldersList[i]))) {
                        String phoneNumber = (String) rawIdToNumber.get(foldersList[i]);
                        new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/" + foldersList[i]).
                                renameTo(new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/" + phoneNumber));
                    }
                    i++;
                }
                activity.contactRepository.normalizeKeys(activity.defaultRegion);
            }
        } catch (Exception ignored) {
        }
        try {
            if (!dataCursor.moveToFirst()) {
                // With no Data rows the empty list is returned and no cache is written.
                return contacts;
            }
            activity.listedContactIds.clear();
            // Reset because the cache path or its failure may have left count or the ids in a
            // changed state.
            count = 0;
            rowCount = dataCursor.getCount();
            // Starting at 1 makes the last row report 100 percent.
            int i = 1;
            do {
                int rawContactId = dataCursor.getInt(dataCursor.getColumnIndex("raw_contact_id"));
                int contactId = dataCursor.getInt(dataCursor.getColumnIndex("contact_id"));
                int inVisibleGroup = dataCursor.getInt(dataCursor.getColumnIndex("in_visible_group"));
                // A row counts only if it is in a visible group, its raw id has a phone number,
                // and its contact has not been listed yet.
                if ((inVisibleGroup != 0) && (activity.contactKeys.contains(String.valueOf(rawContactId))) && (!activity.listedContactIds.contains(String.valueOf(contactId)))) {
                    ContactItem item = new ContactItem();
                    item.rawContactId = rawContactId;
                    item.contactId = contactId;
                    item.displayName = dataCursor.getString(dataCursor.getColumnIndex("display_name"));
                    item.photoId = dataCursor.getInt(dataCursor.getColumnIndex("photo_id"));
                    item.phoneNumber = ((String) rawIdToNumber.get(String.valueOf(item.rawContactId)));
                    String rawIdKey = String.valueOf(item.rawContactId);
                    if ((activity.favoriteList.contains(item.phoneNumber)) || (activity.favoriteList.contains(rawIdKey))) {
                        // A favorite stored under the raw id is moved to the phone number key.
                        if (activity.favoriteList.contains(rawIdKey)) {
                            activity.favoriteList.remove(rawIdKey);
                            activity.favoriteList.add(item.phoneNumber);
                        }
                        item.favorite = true;
                    } else {
                        item.favorite = false;
                    }
                    // filterMode 3 keeps only favorites. Mode 1 drops contacts whose photoId is 0,
                    // and mode 2 drops those with a photo. Any other mode keeps all.
                    if ((!item.favorite) && (activity.filterMode == 3)) {
                        publishProgress(new Integer[]{Integer.valueOf((int) ((float) i / rowCount * 100.0F))});
                        i++;
                    } else if ((item.photoId == 0) && (activity.filterMode == 1)) {
                        publishProgress(new Integer[]{Integer.valueOf((int) ((float) i / rowCount * 100.0F))});
                        i++;
                    } else if ((item.photoId > 0) && (activity.filterMode == 2)) {
                        publishProgress(new Integer[]{Integer.valueOf((int) ((float) i / rowCount * 100.0F))});
                        i++;
                    } else {
                        item.photoCount = activity.contactRepository.getPhotoSetting(item.phoneNumber);
                        contacts.add(item);
                        count += 1;
                        // remember the contact id so further rows of the same contact are skipped
                        activity.listedContactIds.add(String.valueOf(contactId));
                        // Cancellation is checked only after a contact has been added.
                        if (isCancelled()) {
                            return null;
                        }
                        publishProgress(new Integer[]{Integer.valueOf((int) ((float) i / rowCount * 100.0F))});
                        i++;
                    }
                } else {
                    publishProgress(new Integer[]{Integer.valueOf((int) ((float) i / rowCount * 100.0F))});
                    i++;
                }
            } while (dataCursor.moveToNext());
        } finally {
            dataCursor.close();
        }
        // The cache is written only when this provider path runs to the end.
        saveContactsCache(contacts);
        if (mapAliases.size() > 0) {
            // Aliases are saved as one flat comma list of key,value pairs. H -> M and X -> Y give
            // "H,M,X,Y".
            StringBuffer aliasBuffer = new StringBuffer();
            Iterator aliasIterator = mapAliases.entrySet().iterator();
            while (aliasIterator.hasNext()) {
                Map.Entry alias = (Map.Entry) aliasIterator.next();
                if (aliasBuffer.length() > 0) {
                    aliasBuffer.append(",");
                }
                aliasBuffer.append((String) alias.getKey()).append(",").append((String) alias.getValue());
            }
            activity.prefs.edit().putString("mobile_alias", aliasBuffer.toString()).apply();
        }
        return contacts;
    }

    /**
     * Runs on the UI thread for each publishProgress and shows the percent in the wait dialog once
     * it exists.
     */
    protected void updateProgress(Integer... values) {
        int percent = values[0];
        if (progressDialog != null) {
            progressDialog.setMessage(activity.getResources().getString(R.string.wait) + " (" + percent + " %)");
        }
    }

    /**
     * Runs on the UI thread with the list from loadContacts, which may be null.
     */
    protected void showContacts(List<ContactItem> contacts) {
        // newMobile is cleared so that the next load does not apply newPhotoId again.
        activity.newMobile = null;
        try {
            // The dialog may not exist yet if the handler has not run ShowProgressRunnable.
            progressDialog.cancel();
        } catch (Exception ignored) {
        }
        try {
            // An empty list, loaded or cached, gets the empty view.
            if (count == 0) {
                activity.contactList.setEmptyView(activity.emptyView);
            }
            if (contacts != null) {
                activity.contacts = contacts;
                ContactsAdapter adapter = new ContactsAdapter(activity, activity, R.layout.contact_row, contacts);
                try {
                    // The saved query is applied to the new adapter so the search survives a
                    // reload.
                    if (!activity.currentQuery.equals("")) {
                        activity.searchView.setQuery(activity.currentQuery, false);
                        adapter.getFilter().filter(activity.currentQuery);
                    }
                } catch (Exception ignored) {
                }
                // The first visible position and its pixel offset are read before setAdapter,
                // which resets the scroll, and are restored after it.
                int first = activity.contactList.getFirstVisiblePosition();
                ContactItem contact = null;
                View firstViewChild = activity.contactList.getChildAt(0);
                int top = firstViewChild == null ? 0 : firstViewChild.getTop() - activity.contactList.getPaddingTop();
                activity.contactList.setAdapter(adapter);
                activity.contactList.setSelectionFromTop(first, top);
                // Numbers are saved only for the unfiltered, unsearched list, and only once while
                // keysRetained remains false.
                if ((activity.filterMode == 0) && (!activity.keysRetained) && (activity.currentQuery.equals(""))) {
                    activity.keysRetained = true;
                    ArrayList numbersSaved = new ArrayList(contacts.size());
                    Iterator<ContactItem> iterator = contacts.iterator();
                    while (iterator.hasNext()) {
                        contact = iterator.next();
                        numbersSaved.add(contact.phoneNumber);
                    }
                    // The repository receives the number of every loaded contact.
                    activity.contactRepository.retainKeys(numbersSaved);
                }
            }
            // The title gets the loaded total, not the size of a filtered result.
            activity.updateTitle(count);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCancelled() {
        try {
            progressDialog.cancel();
        } catch (Exception ignored) {
        }
    }
}
