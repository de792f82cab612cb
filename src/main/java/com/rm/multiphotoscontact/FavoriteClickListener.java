/*
 * Toggles a contact's favorite flag when its star is tapped. It updates the icon and adds or
 * removes the phone number in the activity's favoriteList, then shows a toast. It also empties the
 * contacts cache string, because that cache stores each contact's favorite flag and would
 * otherwise restore the old value.
 */
package com.rm.multiphotoscontact;

import android.view.View;
import android.widget.ImageView;

class FavoriteClickListener implements View.OnClickListener {
    final ContactsAdapter adapter;
    final ContactItem contact;
    final ImageView favIcon;

    FavoriteClickListener(ContactsAdapter adapter, ContactItem contact, ImageView favIcon) {
        this.adapter = adapter;
        this.contact = contact;
        this.favIcon = favIcon;
    }

    @Override
    public void onClick(View v) {
        contact.favorite = !contact.favorite;
        favIcon.setImageResource(contact.favorite ? R.drawable.fav_on : R.drawable.fav_off);
        if (contact.favorite) {
            // favoriteList is keyed by phone number, the same key LoadContactsTask uses when it
            // marks favorites.
            adapter.activity.favoriteList.add(contact.phoneNumber);
        } else {
            adapter.activity.favoriteList.remove(contact.phoneNumber);
        }
        adapter.activity.showToast(contact.favorite, adapter.activity.getString(contact.favorite ? R.string.favorites_added : R.string.favorites_removed));
        // An empty cache string makes the next loadContacts skip the cache and read from the
        // provider.
        adapter.activity.prefs.edit().putString("contacts_cache", "").apply();
    }
}
