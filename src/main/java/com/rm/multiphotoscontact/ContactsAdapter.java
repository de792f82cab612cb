/*
 * Supplies the rows of the contact ListView from a list of ContactItem, and ContactsFilter can
 * swap that list out. Each getView fills a recycled or newly inflated contact_row with the name, a
 * rounded photo from the activity's drawable cache, a photo-count badge and a favorite star, and
 * tints the row when it is checked. A photo missing from the cache starts a LoadPhotoTask. That
 * task later replaces the cached placeholder and calls notifyDataSetChanged, so the row is drawn
 * again. Each bind gives the star its own FavoriteClickListener for that row's item.
 */
package com.rm.multiphotoscontact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ContactsAdapter extends ArrayAdapter {
    /**
     * Set to 0, which as an ARGB color is fully transparent, so unchecked rows get a transparent
     * background.
     */
    private final int normalColor;
    private final int highlightColor = Color.parseColor("#8833b5e5");
    /**
     * The list currently shown. ContactsFilter.publishResults replaces it, and getCount and
     * getItem read this field rather than the list handed to the superclass.
     */
    List<ContactItem> items;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private ContactsFilter filter;
    final MainActivity activity;

    public ContactsAdapter(MainActivity activity, Context context, int resource, List items) {
        super(context, resource, items);
        this.activity = activity;
        normalColor = 0;
        // At first this is the same list given to ArrayAdapter; a filter run may later point it
        // elsewhere.
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ContactsFilter(this);
        }
        return this.filter;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean checked = activity.contactList.isItemChecked(position);
        ContactItem item = this.items.get(position);
        Drawable drawable;
        // A placeholder is cached right after the task starts, so later getView calls for the same
        // raw contact find an entry and start no second task while the photo loads.
        if ((drawable = this.activity.drawableCache.get(item.rawContactId)) == null) {
            this.activity.runningTasks.add((LoadPhotoTask) new LoadPhotoTask(this.activity).execute(new Integer[]{item.rawContactId, item.photoId}));
            this.activity.cacheDrawable(item.rawContactId, this.activity.placeholderPhoto);
        }
        // Read again so that drawable is never null here, either the loaded photo or the
        // placeholder.
        drawable = this.activity.drawableCache.get(item.rawContactId);
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.contact_row, null);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(item.displayName);
        ((ImageView) convertView.findViewById(R.id.photo)).setImageDrawable(
                new RoundedBitmapDrawable(((BitmapDrawable) drawable).getBitmap(), activity.cornerRadius, activity.tinyPadding));
        TextView disabledCount = (TextView) convertView.findViewById(R.id.nbPhotosDisabled);
        TextView enabledCount = (TextView) convertView.findViewById(R.id.nbPhotosEnabled);
        // Only a count of 1 or less asks ContactPhotoCache, keyed by phone number. A larger answer
        // is stored in the item so later binds skip the lookup.
        if (item.photoCount <= 1) {
            int nbPhotos = ContactPhotoCache.getInstance().getCount(item.phoneNumber);
            if (nbPhotos > 1)
                item.photoCount = nbPhotos;
        }
        if (item.photoCount <= 1) {
            disabledCount.setText("");
            enabledCount.setText("");
            // The disabled badge is INVISIBLE and keeps its layout space, while the enabled badge
            // is GONE.
            disabledCount.setVisibility(View.INVISIBLE);
            enabledCount.setVisibility(View.GONE);
        } else {
            disabledCount.setText(item.photoCount + " ");
            enabledCount.setText(item.photoCount + " ");
            // Both badges carry the same text; contactRepository's setting for this number picks
            // which one shows.
            if (activity.contactRepository.isSettingEnabled(item.phoneNumber)) {
                enabledCount.setVisibility(View.VISIBLE);
                disabledCount.setVisibility(View.GONE);
            } else {
                disabledCount.setVisibility(View.VISIBLE);
                enabledCount.setVisibility(View.GONE);
            }
        }
        ImageView favIcon = (ImageView) convertView.findViewById(R.id.fav);
        if (favIcon != null) {
            // A new listener is made on every bind because a recycled row view must act on its
            // current item.
            favIcon.setOnClickListener(new FavoriteClickListener(this, item, favIcon));
        }
        // This runs even when favIcon is null, so the row layout must contain R.id.fav.
        favIcon.setImageResource(item.favorite ? R.drawable.fav_on : R.drawable.fav_off);
        // checked comes from the ListView's checked state, read at the start of getView.
        convertView.setBackgroundColor(checked ? this.highlightColor : this.normalColor);
        return convertView;
    }
}
