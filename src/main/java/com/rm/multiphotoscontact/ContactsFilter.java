/*
 * Narrows the contact list by name. performFiltering runs a case-insensitive substring match on
 * displayName over the activity's full contacts list. publishResults then points the adapter's
 * items at the result and refreshes the list. An empty query gives back activity.contacts itself,
 * so the adapter then shares that list.
 */
package com.rm.multiphotoscontact;

import android.widget.Filter;

import java.util.ArrayList;

class ContactsFilter extends Filter {
    final ContactsAdapter adapter;

    ContactsFilter(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        constraint = constraint.toString().toLowerCase();
        FilterResults results = new Filter.FilterResults();
        // The constraint has already been lowercased, so both sides of the match below are
        // lowercase.
        if ((constraint != null) && (constraint.toString().length() > 0)) {
            ArrayList matches = new ArrayList();
            int i = 0;
            // always search the full list so that a shorter query widens the results again
            while (i < this.adapter.activity.contacts.size()) {
                ContactItem contact = this.adapter.activity.contacts.get(i);
                if (contact.displayName.toLowerCase().contains(constraint)) {
                    matches.add(contact);
                }
                i += 1;
            }
            results.count = matches.size();
            results.values = matches;
        } else {
            results.count = adapter.activity.contacts.size();
            // The unfiltered result is the activity's own list. publishResults casts it to
            // ArrayList, so activity.contacts must be an ArrayList.
            results.values = adapter.activity.contacts;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Replaces the list the adapter reads. It does not copy into the ArrayAdapter's own
        // storage.
        this.adapter.items = ((ArrayList) results.values);
        this.adapter.notifyDataSetChanged();
    }
}
