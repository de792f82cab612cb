package com.rm.multiphotoscontact;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Case-insensitive substring match on the display name.
 */
class ContactsFilter extends Filter {
    final ContactsAdapter adapter;

    ContactsFilter(ContactsAdapter paramContactsAdapter) {
        adapter = paramContactsAdapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence paramCharSequence) {
        // toString() runs before the null check, so a null query throws here.
        paramCharSequence = paramCharSequence.toString().toLowerCase();
        FilterResults localFilterResults = new Filter.FilterResults();
        if ((paramCharSequence != null) && (paramCharSequence.toString().length() > 0)) {
            ArrayList localArrayList = new ArrayList();
            int i = 0;
            // always search the full list so that a shorter query widens the results again
            while (i < this.adapter.activity.contacts.size()) {
                ContactItem localContactItem = (ContactItem) this.adapter.activity.contacts.get(i);
                if (localContactItem.displayName.toLowerCase().contains(paramCharSequence)) {
                    localArrayList.add(localContactItem);
                }
                i += 1;
            }
            localFilterResults.count = localArrayList.size();
            localFilterResults.values = localArrayList;
        } else {
            // An empty query returns the full list object itself, not a copy.
            localFilterResults.count = adapter.activity.contacts.size();
            localFilterResults.values = adapter.activity.contacts;
        }
        return localFilterResults;
    }

    @Override
    protected void publishResults(CharSequence paramCharSequence, Filter.FilterResults paramFilterResults) {
        // values is always an ArrayList or activity.contacts, so the cast depends on contacts
        // being an ArrayList.
        this.adapter.items = ((ArrayList) paramFilterResults.values);
        this.adapter.notifyDataSetChanged();
    }
}
