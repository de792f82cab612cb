/*
 * Inflates the share layout and fills its leaveReviewOnMarket text view with the
 * leave_review_market string.
 */
package com.rm.multiphotoscontact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LeaveReviewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.share, container, false);
		String leaveReviewText = getString(R.string.leave_review_market);
		// The string carries a "#1" placeholder, which is replaced with the store name before
		// display.
		leaveReviewText = leaveReviewText.replace("#1","Google Play");
		TextView tv = (TextView)rootView.findViewById(R.id.leaveReviewOnMarket);
		tv.setText(leaveReviewText);
		return rootView;
	}


}
