/*
 * Holds three string maps in memory: contact settings, Dropbox entries and photo counts. Their
 * keys are strings that normalizeKeys treats as phone numbers, and each map is stored in shared
 * preferences as one delimited string. getInstance hands out a single instance whose constructor
 * runs init, which opens the preferences and parses all three maps; releaseInstance drops it so
 * the next call parses them again. Readers split comma-joined values and pick fields by the index
 * constants, while the put methods change memory only until a save method writes the map back. It
 * also maps a number to a raw contact id through contacts-provider tables cached on first use, and
 * most instance methods lock on the instance.
 */
package com.rm.multiphotoscontact;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class ContactSettings
{
    private static final String TAG = ContactSettings.class.getSimpleName();
    /**
     * Opened in init; supplies the settings, dropbox, photosettings, CountryCode and mobile_alias
     * values.
     */
    private SharedPreferences preferences;
    /**
     * Key to the comma-joined value putSetting builds; disabled entries are removed, never stored.
     */
    private HashMap<String, String> settings;
    /**
     * Key to the comma-joined value putDropboxEntry builds, with downloadedSize at
     * DROPBOX_SENT_INDEX.
     */
    private HashMap<String, String> dropboxSettings;
    /**
     * Key to a positive count as a decimal string; putPhotoSetting removes a key instead of
     * storing 0.
     */
    private HashMap<String, String> photoSettings;
    /**
     * Number to alias, filled by loadAliases; stays null until a non-empty mobile_alias value is
     * read.
     */
    private HashMap<String, String> aliases;
    /**
     * Field positions within a settings value: for "12,true,false,1,3,Home", MODE_INDEX gives "1"
     * and COUNT_INDEX gives "3".
     */
    public static int ID_INDEX=0;
    public static int ENABLED_INDEX=1;
    public static int CHECKED_INDEX=2;
    public static int MODE_INDEX=3;
    public static int COUNT_INDEX=4;
    public static int LABEL_INDEX=5;
    public static int SOURCE_FIRST=0;
    public static int SOURCE_SECOND=1;
    public static int SOURCE_THIRD=2;
    public static int ORDER_NONE =0;
    public static int ORDER_ASC =1;
    public static int ORDER_DESC =2;
    public static int KIND_NONE =0;
    public static int KIND_PHOTO =1;
    public static int KIND_VIDEO =2;
    public static int KIND_OTHER =3;
    /**
     * Position of downloadedSize in a Dropbox value; it equals COUNT_INDEX as a number but indexes
     * the other layout.
     */
    public static int DROPBOX_SENT_INDEX =4;
    /**
     * Raw contact id, as a string, to every number stored for it; built on the first
     * findRawContactIdByPhone call and then reused.
     */
    private HashMap<String,ArrayList<String>> rawContactPhones;
    private static ContactSettings instance;

    /**
     * Creates the instance on the first call; the Context is used only then and is ignored
     * afterwards.
     */
    public static ContactSettings getInstance(Context ctx)
    {
        if (instance==null)
            instance=new ContactSettings(ctx);
        return instance;
    }

    /**
     * Nulls the old instance's maps and preferences before dropping it, so the next getInstance
     * parses everything from preferences again.
     */
    public static void releaseInstance()
    {
        if (instance!=null) {
            instance.settings=null;
            instance.dropboxSettings=null;
            instance.photoSettings=null;
            instance.preferences=null;
        }
        instance=null;
    }

    private ContactSettings(Context ctx)
    {
        super();
        init(ctx);
    }

    /**
     * A stored CountryCode wins; the default locale's country is used when preferences is null or
     * the key is absent.
     */
    public String getCountryCode()
    {
        String cc=Locale.getDefault().getCountry();
        if (preferences!=null)
            cc=preferences.getString("CountryCode", Locale.getDefault().getCountry());
        return cc;
    }

    /**
     * The preference is a flat comma list of number,alias pairs: "a,b,c,d" maps a to b and c to d,
     * while in "a,b,c" the unpaired c is dropped. An empty value keeps the current map, which may
     * still be null.
     */
    public synchronized void loadAliases()
    {
        try
        {
            String alias=preferences.getString("mobile_alias", "");
            if (!alias.equals(""))
            {
                aliases=new HashMap<String, String>();
                String[] elements=alias.split(",");
                String targetNumber=null;
                for (String element : elements)
                {
                    if (targetNumber!=null)
                    {
                        aliases.put(targetNumber, element);
                        targetNumber=null;
                        continue;
                    }
                    targetNumber=element;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reopens preferences and parses all three maps again, replacing any unsaved in-memory
     * changes. The file name is the package name plus "_preferences", the file default shared
     * preferences also use, and MODE_MULTI_PROCESS makes it recheck writes from other processes.
     */
    public synchronized void init(Context ctx)
    {
        settings=new HashMap<String, String>();
        try
        {
            preferences=ctx.getSharedPreferences(ctx.getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS);
        }
        catch (Exception ex1) {
            ex1.printStackTrace();
            // If the named file cannot be opened, the default shared preferences are used instead.
            preferences=PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        String settingsStr=preferences.getString("settings", null);
        if (settingsStr!=null && !settingsStr.equals(""))
        {
            // saveSettings joins entries with one separator and each key and value with another;
            // this splits them back in that order.
            String [] entries=settingsStr.split("\u00A6");
            for (String entry:entries)
            {
                // The separator is backslash-escaped because split takes a regular expression.
                String[] kv=entry.split("\\\u00a7");
                settings.put(kv[0], kv[1]);
            }
        }
        // The Dropbox and photo maps are parsed only after preferences is set, since both read
        // from it.
        loadDropboxSettings();
        loadPhotoSettings();
    }

    /**
     * Replaces the map with a fresh parse of the stored string, so saveDropboxSettings can call
     * this to bring memory back in line with what it just wrote.
     */
    public synchronized void loadDropboxSettings()
    {
        dropboxSettings=new HashMap<String, String>();
        String dropboxSettingsStr=preferences.getString("dropbox", null);
        if (dropboxSettingsStr!=null && !dropboxSettingsStr.equals(""))
        {
            String [] entries=dropboxSettingsStr.split("\u00A6");
            for (String entry:entries)
            {
                String[] kv=entry.split("\\\u00a7");
                dropboxSettings.put(kv[0], kv[1]);
            }
        }
    }

    /**
     * Clears photo counts in memory only; the stored string stays as it is until
     * savePhotoSettings.
     */
    public synchronized void resetPhotoSettings()
    {
        photoSettings=new HashMap<String, String>();
    }


    public synchronized void loadPhotoSettings()
    {
        photoSettings=new HashMap<String, String>();
        String photoSettingsStr=preferences.getString("photosettings", null);
        if (photoSettingsStr!=null && !photoSettingsStr.equals(""))
        {
            String [] entries=photoSettingsStr.split("\u00A6");
            for (String entry:entries)
            {
                String[] kv=entry.split("\\\u00a7");
                photoSettings.put(kv[0], kv[1]);
            }
        }
    }

    /**
     * Changes memory only. A count of 0 removes the key, so getPhotoSetting reports 0 for it
     * either way.
     */
    public synchronized void putPhotoSetting(String key,int count)
    {
        if (count==0)
        {
            if (photoSettings.containsKey(key))
                photoSettings.remove(key);
        }
        else
            photoSettings.put(key,String.valueOf(count));
    }

    /**
     * Returns the stored count, or 0 when the key is absent or the map is null.
     */
    public synchronized int getPhotoSetting(String key)
    {
        int count=0;
        if (photoSettings!=null)
        {
            if (photoSettings.containsKey(key))
            {
				count=Integer.parseInt(photoSettings.get(key));
            }
			else
			{
				try
				{
					ContactPhotoCache.getInstance().getCount(key);
				}
				catch (Exception ex1) { ex1.printStackTrace(); }
			}
        }
        return count;
    }

    /**
     * Returns the first visible raw contact id whose phone list contains phone, which is compared
     * as a phone number string. It returns 0 when none is found or on any error.
     */
    public synchronized int findRawContactIdByPhone(Context context, String phone,String countryCode)
    {
        try
        {
            // Built only once per instance; contacts added later are not seen until
            // releaseInstance forces a new instance.
            if (rawContactPhones==null)
            {
                rawContactPhones=new HashMap<String, ArrayList<String>>();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Reads every phone row with its raw contact id and number, ordered by number.
                Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]
                                {
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Phone.DATA1
                                }
                        , null, null, ContactsContract.CommonDataKinds.Phone.DATA1);
                if (c!=null)
                {
                    // Walks the cursor by count: moveToFirst for row 0, then moveToNext for each
                    // later row.
                    int len=c.getCount();
                    if (len>0)
                        c.moveToFirst();
                    for (int i=0;i<len;i++)
                    {
                        if (i>0)
                            c.moveToNext();
                        String rawContactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        String mobile=c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                        // Skips rows whose number is null or the literal text null.
                        if (mobile!=null && !mobile.equalsIgnoreCase("null"))
                        {
                            try
                            {
                                // Normalizes to E.164 with countryCode as the default region, so
                                // "020 7946 0000" with "GB" gives "+442079460000"; a number that
                                // fails to parse is kept as read.
                                Phonenumber.PhoneNumber parsed = phoneUtil.parse(mobile, countryCode);
                                mobile=phoneUtil.format(parsed,PhoneNumberUtil.PhoneNumberFormat.E164);
                            } catch (Exception ex1){}
                            // A raw contact with several numbers collects all of them in one list.
                            ArrayList<String> phones=rawContactPhones.get(rawContactId);
                            if (phones==null)
                                phones=new ArrayList<String>();
                            phones.add(mobile);
                            rawContactPhones.put(rawContactId,phones);
                        }
                    }
                    c.close();
                }
            }
            // With no selection this reads all data rows, ordered by lowercased display name; that
            // order decides which raw contact is kept for each contact below.
            String selection=null;
            Cursor c = context.getContentResolver().query
            (
                ContactsContract.Data.CONTENT_URI,
                new String[]
                {
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Data.IN_VISIBLE_GROUP
                }
                ,
                selection,
                null,
                "lower("+ ContactsContract.Contacts.DISPLAY_NAME+")"
            );
            // No cursor or no rows gives 0.
            if (c==null)
                return 0;
            if (!c.moveToFirst())
            {
                c.close();
                return 0;
            }
            // Also built once. A contact id repeats across its data rows, so uniqueIds keeps only
            // the first visible raw contact that has numbers for each contact, and later raw
            // contacts of that contact are ignored.
            if (visibleContactPhones==null)
            {
                visibleContactPhones=new HashMap<Integer, ArrayList<String>>();
                ArrayList<Integer> uniqueIds=new ArrayList<Integer>();
                do
                {
                    int contactId = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    int rawContactId = c.getInt(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    int inVisibleGroup = c.getInt(c.getColumnIndex(ContactsContract.Data.IN_VISIBLE_GROUP));
                    if (inVisibleGroup!=0)
                    {
                        if (rawContactPhones.containsKey(String.valueOf(rawContactId)))
                        {
                            if (!uniqueIds.contains(contactId))
                            {
                                visibleContactPhones.put(rawContactId,rawContactPhones.get(String.valueOf(rawContactId)));
                                uniqueIds.add(contactId);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            // HashMap order is unspecified, so if two kept raw contacts share the number, the id
            // that comes back is not defined.
            Set<Integer> keys=visibleContactPhones.keySet();
            for (int key:keys)
            {
                // Exact string match: phone must take the same form as the stored number, which is
                // E.164 when it parsed.
                if (visibleContactPhones.get(key).contains(phone))
                {
                    return key;
                }
            }
        }
        catch (Exception ex1) { }
        return 0;
    }

    /**
     * True only for keys with their own settings entry; aliases are not consulted.
     */
    public synchronized boolean hasSetting(String contactId)
    {
        if (settings==null)
            return false;
        return settings.containsKey(contactId);
    }

    /**
     * Returns source when it has its own entry, else its alias from loadAliases, else null; the
     * alias itself is not checked against settings. A null settings map also gives null.
     */
    public synchronized String getAlias(String source)
    {
        String alias=null;
        if (settings==null)
            return alias;
        if (!settings.containsKey(source))
        {
            if (aliases!=null && aliases.containsKey(source))
            {
                alias=aliases.get(source);
            }
        }
        else
            alias=source;
        return alias;
    }

    /**
     * Returns 0 for an absent key or a non-numeric count field.
     */
    public synchronized int getSettingCount(String key)
    {
        int count=0;
        try
        {
            // The value layout is id,enabled,afterCall,mode,frequency,label. Index 4 is
            // frequency, which COUNT_INDEX names. A missing field throws an exception that is not
            // caught here.
            count = settings.containsKey(key) ? Integer.parseInt(settings.get(key).split(",")[COUNT_INDEX]) : 0;
        }
        catch (NumberFormatException ex1) {}
        return count;
    }

    /**
     * Returns 0 for an absent key or a non-numeric mode field.
     */
    public synchronized int getSettingMode(String key)
    {
        int mode=0;
        try
        {
            // MODE_INDEX reads the mode field.
            mode = settings.containsKey(key) ? Integer.parseInt(settings.get(key).split(",")[MODE_INDEX]) : 0;
        }
        catch (NumberFormatException ex1) {}
        return mode;
    }

    /**
     * Any failure, such as a value too short to index, yields false. Entries written by putSetting
     * always hold true here, because disabling removes the entry.
     */
    public synchronized boolean isSettingEnabled(String key)
    {
        boolean enabled=false;
        try
        {
            enabled = settings.containsKey(key) ? settings.get(key).split(",")[ENABLED_INDEX].equals("true") : false;
        }
        catch (Exception ex1) {}
        return enabled;
    }

    /**
     * Reads the afterCall flag that putSetting stores at index 2; gives false when the key is
     * absent or the field is unreadable.
     */
    public synchronized boolean isSettingChecked(String key)
    {
        boolean checked=false;
        try
        {
            checked = settings.containsKey(key) ? settings.get(key).split(",")[CHECKED_INDEX].equals("true") : false;
        }
        catch (Exception ex1) {}
        return checked;
    }

    /**
     * An empty label is stored as a trailing comma, which split drops: "1,true,false,0,3," yields
     * five fields, index 5 throws, and "" is returned.
     */
    public synchronized String getSettingLabel(String key)
    {
        String label="";
        try
        {
            label= settings.containsKey(key) ? settings.get(key).split(",")[LABEL_INDEX] : "";
        }
        catch (Exception ex1) {}
        return label;
    }

    /**
     * Disabling removes the setting and also resets the Dropbox downloaded size. A label containing a
     * comma would shift fields on split, because only index 5 is read.
     */
    public synchronized void putSetting(String key, int id,boolean enabled, boolean afterCall, int mode,int frequency,String label)
    {
        // Without a loaded map nothing is recorded.
        if (settings==null)
            return;
        // resetDropboxEntry writes the Dropbox map at once, but this removal stays in memory until
        // saveSettings.
        if (!enabled)
        {
            if (settings.containsKey(key))
            {
                settings.remove(key);
                resetDropboxEntry(key);
            }
        }
        else
        {
            // For id 12, afterCall false, mode 1, frequency 3 and label Home this stores
            // "12,true,false,1,3,Home".
            settings.put(key, id+ "," + enabled + "," + afterCall + "," + mode + "," + frequency+","+label);
        }
    }

    /**
     * Sets only the downloadedSize field to 0, keeps the others, then saves and reloads the
     * Dropbox map; an absent key or map is left alone.
     */
    public synchronized void resetDropboxEntry(String key)
    {
        if (dropboxSettings==null)
            return;
        String dbSetting=dropboxSettings.get(key);
        if (dbSetting==null)
            return;
        // Interior empty fields, such as an empty url, survive both the split and the rejoin
        // below.
        String [] elements=dbSetting.split(",");
        // This assumes the Dropbox value has at least five fields; the layout is
        // id,wifiOnly,append,url,downloadedSize.
        elements[DROPBOX_SENT_INDEX]="0";
        StringBuffer sbDropboxPhoto=new StringBuffer();
        for (String element:elements)
        {
            if (sbDropboxPhoto.length()>0)
                sbDropboxPhoto.append(",");
            sbDropboxPhoto.append(element);
        }
        dropboxSettings.put(key,sbDropboxPhoto.toString());
        saveDropboxSettings();
    }

    /**
     * Changes memory only, and callers persist it with saveDropboxSettings. url must not contain a
     * comma, or the later fields shift when the value is split.
     */
    public synchronized void putDropboxEntry(String key, int id,boolean enabled, boolean wifiOnly, boolean append,String url,int downloadedSize)
    {

        if (!enabled)
        {
            if (dropboxSettings.containsKey(key))
            {
                dropboxSettings.remove(key);
            }
        }
        else
        {
            // Here index 0 is id and 1 is wifiOnly, so ContactSettings index constants do not apply
            // to Dropbox values.
            dropboxSettings.put(key,id+","+wifiOnly+","+append+","+url+","+downloadedSize);
        }
    }

    /**
     * Rebuilds the value from its first five fields plus the new label and saves at once. An
     * absent key does nothing, and a value too short to index is logged and left unchanged.
     */
    public synchronized void updateSettingLabel(String key, String label)
    {
        try
        {
            if (settings.containsKey(key))
            {
                String [] elements=settings.get(key).split(",");
                StringBuffer sb=new StringBuffer();
                sb.append(elements[ID_INDEX]).append(",");
                sb.append(elements[ENABLED_INDEX]).append(",");
                sb.append(elements[CHECKED_INDEX]).append(",");
                sb.append(elements[MODE_INDEX]).append(",");
                sb.append(elements[COUNT_INDEX]).append(",");
                sb.append(label);
                settings.put(key,sb.toString());
                saveSettings();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the keys of all three maps to E.164 using countryCode and saves each map, so "07700
     * 900123" with "GB" becomes "+447700900123". Keys that fail to parse are dropped, and when two
     * keys normalize to the same number, the value iterated last is kept.
     */
    public synchronized void normalizeKeys(String countryCode)
    {
        try
        {
            HashMap<String, String> normalized;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            normalized=new HashMap<String, String>();
            if (settings!=null)
            {
                for (Map.Entry<String, String> entry : settings.entrySet())
                {
                    String key = entry.getKey();
                    try {
                        Phonenumber.PhoneNumber parsed = phoneUtil.parse(key, countryCode);
                        key=phoneUtil.format(parsed,PhoneNumberUtil.PhoneNumberFormat.E164);
                        String value = entry.getValue();
                        normalized.put(key, value);
                    }catch (Exception ex){}
                }
                // saveSettings also writes the photo map, which is normalized and written again
                // below.
                settings=normalized;
                saveSettings();
            }
            if (dropboxSettings!=null)
            {
                normalized=new HashMap<String, String>();
                for (Map.Entry<String, String> entry : dropboxSettings.entrySet())
                {
                    String key = entry.getKey();
                    try {
                        Phonenumber.PhoneNumber parsed = phoneUtil.parse(key, countryCode);
                        key=phoneUtil.format(parsed,PhoneNumberUtil.PhoneNumberFormat.E164);
                        String value = entry.getValue();
                        normalized.put(key, value);
                    }catch (Exception ex){}
                }
                dropboxSettings=normalized;
                saveDropboxSettings();
            }
            normalized=new HashMap<String, String>();
            if (photoSettings!=null)
            {
                for (Map.Entry<String, String> entry : photoSettings.entrySet())
                {
                    String key = entry.getKey();
                    try {
                        Phonenumber.PhoneNumber parsed = phoneUtil.parse(key, countryCode);
                        key=phoneUtil.format(parsed,PhoneNumberUtil.PhoneNumberFormat.E164);
                        String value = entry.getValue();
                        normalized.put(key, value);
                    }catch (Exception ex){}
                }
                photoSettings=normalized;
                savePhotoSettings();
            }
        }
        catch (Exception ex){}
    }

    /**
     * Removes from all three maps each entry whose key is not in keys, through the iterator so the
     * loop stays valid, and saves only the maps that changed. Keys are compared exactly, so they
     * must take the same form as the stored keys.
     */
    public synchronized void retainKeys(ArrayList<String> keys)
    {
        boolean modified=false;
        if (settings!=null) {
            Iterator<Map.Entry<String, String>> iter = settings.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (!keys.contains(entry.getKey())) {
                    iter.remove();
                    modified = true;
                }
            }
            if (modified)
                saveSettings();
        }
        modified=false;
        if (dropboxSettings!=null) {
            Iterator<Map.Entry<String, String>> iter = dropboxSettings.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (!keys.contains(entry.getKey())) {
                    iter.remove();
                    modified = true;
                }
            }
            if (modified)
                saveDropboxSettings();
        }
        modified=false;
        if (photoSettings!=null) {
            Iterator<Map.Entry<String, String>> iter = photoSettings.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (!keys.contains(entry.getKey()))
                {
                    iter.remove();
                    modified=true;
                }
            }
            if (modified)
                savePhotoSettings();
        }
    }

    /**
     * Writes the map in the format init parses. apply makes the disk write asynchronous, and an
     * empty map writes an empty string, which init treats as no settings. Photo counts are saved
     * along with it.
     */
    public synchronized void saveSettings()
    {
        if (settings==null)
            return;
        StringBuffer sb=new StringBuffer();
        for (Map.Entry<String,String> entry:settings.entrySet())
        {
            if (sb.length()>0)
                sb.append("\u00A6");
            sb.append(entry.getKey()+ "\u00a7" + entry.getValue());
        }
        preferences.edit().putString("settings", sb.toString()).apply();
        savePhotoSettings();
    }

    /**
     * After writing, reloads the map from preferences; apply updates the in-memory preferences at
     * once, so the reload sees the new string.
     */
    public synchronized void saveDropboxSettings()
    {
        StringBuffer sb=new StringBuffer();
        for (Map.Entry<String,String> entry:dropboxSettings.entrySet())
        {
            if (sb.length()>0)
                sb.append("\u00A6");
            sb.append(entry.getKey()+ "\u00a7" + entry.getValue());
        }
        preferences.edit().putString("dropbox", sb.toString()).apply();
        loadDropboxSettings();
    }

    public synchronized void savePhotoSettings()
    {
        StringBuffer sb=new StringBuffer();
        for (Map.Entry<String,String> entry:photoSettings.entrySet())
        {
            if (sb.length()>0)
                sb.append("\u00A6");
            sb.append(entry.getKey() + "\u00a7" + entry.getValue());
        }
        preferences.edit().putString("photosettings", sb.toString()).apply();
    }

    /**
     * True as soon as one entry has its index-2 flag set to true; false for a null or empty map.
     */
    public synchronized boolean hasCheckedSetting()
    {
        if (settings==null)
            return false;
        if (settings.size()==0)
            return false;

        for (Map.Entry<String,String> entry:settings.entrySet())
        {
            String [] elements=entry.getValue().split(",");
            if (elements[CHECKED_INDEX].equals("true"))
                return true;
        }
        return false;
    }

    /**
     * Compares the count field as text, so 3 matches the "3" putSetting writes but would not match
     * "03".
     */
    public synchronized boolean hasSettingWithValue(int frequency)
    {
        if (settings==null)
            return false;
        if (settings.size()==0)
            return false;
        String wanted=String.valueOf(frequency);
        for (Map.Entry<String,String> entry:settings.entrySet())
        {
            String [] elements=entry.getValue().split(",");
            if (elements[COUNT_INDEX].equals(wanted))
                return true;
        }
        return false;
    }

    /**
     * Returns null instead of an empty list when the map is null or empty, or when nothing
     * matches.
     */
    public synchronized ArrayList<String> getSettingKeysWithValue(int frequency)
    {
        ArrayList<String> ret=null;
        if (settings==null)
            return ret;
        if (settings.size()==0)
            return ret;
        ret=new ArrayList<String>();
        String wanted=String.valueOf(frequency);
        for (Map.Entry<String,String> entry:settings.entrySet())
        {
            String key=entry.getKey();
            String [] elements=entry.getValue().split(",");
            if (elements[COUNT_INDEX].equals(wanted))
                ret.add(key);
        }
        if (ret.size()==0)
            ret=null;
        return ret;
    }

    public synchronized boolean hasSettings()
    {
        if (settings==null)
            return false;
        if (settings.size()==0)
            return false;
        return true;
    }

    /**
     * Counts entries other than key: with 5 entries the result is 4 if key is among them, else 5.
     */
    public synchronized int countSettingsExcept(String key)
    {
        if (settings==null)
            return 0;
        return settings.containsKey(key) ? settings.size()-1 : settings.size();
    }

    public synchronized boolean hasDropboxEntries()
    {
        return dropboxSettings.size()>0;
    }

    /**
     * Looks up each Dropbox key in the main settings and compares that entry's frequency field.
     */
    public synchronized boolean hasDropboxEntryWithValue(int frequency)
    {
        for (String key: dropboxSettings.keySet())
        {
            // Only Dropbox keys that have a main settings entry count, since isSettingEnabled is
            // false otherwise.
            if (isSettingEnabled(key)) {
                if (getSettingCount(key)==frequency)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the keys, so changing it leaves the map alone, or null when there are
     * none.
     */
    public synchronized ArrayList<String> getDropboxKeys()
    {
        ArrayList<String> ret=null;
        if (dropboxSettings==null)
            return ret;
        if (dropboxSettings.size()==0)
            return ret;
        ret=new ArrayList<String>(dropboxSettings.keySet());
        return ret;
    }

	// returns the string in the [index] position inside the string ([id] [,wifiOnly] [,append] [,url] [,downloadedSize])
    public synchronized String getDropboxField(String key,int index)
    {
        // Null for an absent key or an index past the last field; DROPBOX_SENT_INDEX selects
        // downloadedSize.
        String ret=null;
        try
        {
            ret = dropboxSettings.containsKey(key) ? dropboxSettings.get(key).split(",")[index] : null;
        }
        catch (Exception ex1) {}
        return ret;
    }
    
    /**
     * Raw contact id to numbers, for one visible raw contact per contact; built by
     * findRawContactIdByPhone on first use and then reused.
     */
    private HashMap<Integer,ArrayList<String>> visibleContactPhones;
}
