/*
 * Updates and shows the activity's shared custom toast. It sets the favorite icon on or off, sets
 * the text, then shows the toast. It changes views, so it has to run on the UI thread.
 */
package com.rm.multiphotoscontact;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteUpdater implements Runnable{
	
	final MainActivity activity;
	final boolean favorite;
	final String text;
	
	FavoriteUpdater(MainActivity activity, boolean favorite, String text){
		this.activity=activity;
		this.favorite=favorite;
		this.text=text;
	}

	@Override
	public void run(){
		final ImageView img=((ImageView)activity.toastView.findViewById(R.id.fav));
		if(favorite){
			img.setImageResource(R.drawable.home_favorite_on);
		}else{
			img.setImageResource(R.drawable.home_favorite_off);
		}
		final TextView txt=(TextView)activity.toastView.findViewById(R.id.text);
		txt.setText(text);
			
		activity.toast.show();
	}
}
