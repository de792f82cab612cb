/*
 * Builds the contact action screen from its arguments Bundle: two spinners, two checkboxes, two
 * buttons and a gallery area, each wired to a small listener class that calls back into the host
 * activity. The activity must implement ContactActionListener, because onAttach casts it and
 * stores it in listener before onCreateView runs and before any of those listeners can fire.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

public class ContactActionFragment extends Fragment {

	/**
	 * Argument keys read in onCreateView; a missing int key gives position 0, and a missing
	 * boolean gives false.
	 */
	public static String CHANGE_MODE_KEY = "CHANGE_MODE";
	public static String FREQ_MODE_KEY = "FREQ_MODE";
	public static String ENABLED_KEY = "ENABLED";
	public static String AFTER_CALL_KEY = "AFTER_CALL";

	/**
	 * Set in onAttach and read by every listener class through fragment.listener.
	 */
	ContactActionListener listener;

	public ContactActionFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, with a message naming the
			// activity.
			listener = (ContactActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ContactActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View rootView = null;
		try {

			rootView = inflater.inflate(R.layout.fragment_contact_action,
					container, false);

			Spinner spinner = (Spinner) rootView
					.findViewById(R.id.change_mode);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(getActivity(), R.array.change_mode,
							R.layout.support_simple_spinner_dropdown_item);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The saved mode is a zero-based position in the change_mode array resource.
			spinner.setSelection(getArguments().getInt(
					ContactActionFragment.CHANGE_MODE_KEY));

			Spinner freqSpinner = (Spinner) rootView.findViewById(R.id.change_freq);
			ArrayAdapter<CharSequence> freqAdapter = ArrayAdapter
					.createFromResource(getActivity(),
                            R.array.change_frequence,
							R.layout.support_simple_spinner_dropdown_item);

			freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			freqSpinner.setAdapter(freqAdapter);
			freqSpinner.setSelection(getArguments().getInt(
					ContactActionFragment.FREQ_MODE_KEY));

			CheckBox cBox = (CheckBox) rootView.findViewById(R.id.after_call);
			// The listener is attached before setChecked, so restoring true notifies
			// onAfterCallChanged right away; restoring false on a box that starts unchecked fires
			// nothing.
			cBox.setOnCheckedChangeListener(new AfterCallListener(this));
			cBox.setChecked(getArguments().getBoolean(
					ContactActionFragment.AFTER_CALL_KEY));

			CheckBox onBox = (CheckBox) rootView.findViewById(R.id.enabled);
			onBox.setOnCheckedChangeListener(new EnabledListener(this, spinner,
					freqSpinner, cBox));
			boolean enabled = getArguments().getBoolean(
					ContactActionFragment.ENABLED_KEY);
			onBox.setChecked(enabled);
			// Applied directly because EnabledListener only runs when onBox changes state, so
			// restoring false on an unchecked box would leave these controls enabled.
			spinner.setEnabled(enabled);
			freqSpinner.setEnabled(enabled);
			cBox.setEnabled(enabled);
			freqSpinner.setOnItemSelectedListener(new FreqSelectedListener(this));
			spinner.setOnItemSelectedListener(new ModeSelectedListener(this));

			View button = rootView.findViewById(R.id.take_gallery);

			button.setOnClickListener(new GalleryClickListener(this));

			button = rootView.findViewById(R.id.take_picture);

			button.setOnClickListener(new PictureClickListener(this));

			// The activity gets the gallery views to fill and control itself; the fragment keeps
			// no reference to them.
			listener.showGallery(
                    (GridView) rootView.findViewById(R.id.mygallery),
                    (TextView) rootView.findViewById(R.id.galleryTitle),
                    (SwitchCompat) rootView.findViewById(R.id.switchActionView),
                    rootView.findViewById(R.id.layoutSwitchActionView));

			// Uses a MultiPhotosContact folder on external storage when it is mounted, and the
			// app's private files directory otherwise, with the same file name in both cases.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				listener.setPhotoFile(new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact", "temp_mpc_photo.jpg"));
			} else {

				listener.setPhotoFile(new File(getActivity().getFilesDir(),
						"temp_mpc_photo.jpg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
}
