/*
 * Plain record for one contact row, filled by LoadContactsTask and edited by the adapter.
 */
package com.rm.multiphotoscontact;

class ContactItem {
    public int contactId;
    public String displayName;
    public int photoId;
    public boolean favorite;
    public String phoneNumber;
    public int rawContactId;
    public int photoCount;
}
