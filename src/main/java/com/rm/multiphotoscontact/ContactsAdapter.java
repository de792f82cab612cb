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

/**
 * Adapter over items, which the filter replaces; activity.contacts keeps the full list.
 */
class ContactsAdapter extends ArrayAdapter {
    private final int unusedColor;
    private final int highlightColor = Color.parseColor("#8833b5e5");
    List<ContactItem> items;
    private ContactsFilter filter;
    final MainActivity activity;

    public ContactsAdapter(MainActivity paramMainActivity, Context paramContext, int paramInt, List paramList) {
        super(paramContext, paramInt, paramList);
        this.activity = paramMainActivity;
        unusedColor = 0;
        this.items = paramList;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ContactsFilter(this);
        }
        return this.filter;
    }

    @Override
    public long getItemId(int paramInt) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.items.get(paramInt);
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Despite its name, this is true when the row is checked, and checked rows get
        // highlightColor.
        boolean unselected = activity.contactList.isItemChecked(paramInt);
        ContactItem localContactItem = (ContactItem) this.items.get(paramInt);
        Drawable localDrawable;
        // On a cache miss a load starts and the placeholder is cached at once, so rebinding the
        // row does not start a second load.
        if ((localDrawable = (Drawable) this.activity.drawableCache.get(localContactItem.rawContactId)) == null) {
            this.activity.runningTasks.add((LoadPhotoTask) new LoadPhotoTask(this.activity).execute(new Integer[]{Integer.valueOf(localContactItem.rawContactId), Integer.valueOf(localContactItem.photoId)}));
            this.activity.cacheDrawable(localContactItem.rawContactId, this.activity.placeholderPhoto);
        }
        // Reread after the miss, so this is never null here.
        localDrawable = (Drawable) this.activity.drawableCache.get(localContactItem.rawContactId);
        if (paramView == null) {
            paramView = activity.getLayoutInflater().inflate(R.layout.contact_row, null);
        }
        ((TextView) paramView.findViewById(R.id.name)).setText(localContactItem.displayName);
        ((ImageView) paramView.findViewById(R.id.photo)).setImageDrawable(
                new RoundedBitmapDrawable(((BitmapDrawable) localDrawable).getBitmap(), activity.smallPadding, activity.tinyPadding));
        TextView localTVCountBlueDisabled = (TextView) paramView.findViewById(R.id.nbPhotosDisabled);
        TextView localTVCountRedEnabled = (TextView) paramView.findViewById(R.id.nbPhotosEnabled);
        // A count of 1 or less is refreshed from ContactPhotoCache and only raised, never lowered.
        if (localContactItem.photoCount <= 1) {
            int nbPhotos = ContactPhotoCache.getInstance().getCount(localContactItem.phoneNumber);
            if (nbPhotos > 1)
                localContactItem.photoCount = nbPhotos;
        }
        // The count appears only for more than one photo; the blue view becomes INVISIBLE rather
        // than GONE, so it keeps its space.
        if (localContactItem.photoCount <= 1) {
            localTVCountBlueDisabled.setText("");
            localTVCountRedEnabled.setText("");
            localTVCountBlueDisabled.setVisibility(View.INVISIBLE);
            localTVCountRedEnabled.setVisibility(View.GONE);
        } else {
            localTVCountBlueDisabled.setText(localContactItem.photoCount + " ");
            localTVCountRedEnabled.setText(localContactItem.photoCount + " ");
            if (activity.contactRepository.isSettingEnabled(localContactItem.phoneNumber)) {
                localTVCountRedEnabled.setVisibility(View.VISIBLE);
                localTVCountBlueDisabled.setVisibility(View.GONE);
            } else {
                localTVCountBlueDisabled.setVisibility(View.VISIBLE);
                localTVCountRedEnabled.setVisibility(View.GONE);
            }
        }
        ImageView localFav = (ImageView) paramView.findViewById(R.id.fav);
        if (localFav != null) {
            localFav.setOnClickListener(new FavoriteClickListener(this, localContactItem, localFav));
        }
        // This runs even when localFav is null, so the row layout must contain R.id.fav.
        localFav.setImageResource(localContactItem.favorite ? R.drawable.fav_on : R.drawable.fav_off);
        paramView.setBackgroundColor(unselected ? this.highlightColor : this.unusedColor);
        return paramView;
    }
}
