/*
 * Callbacks that ContactActionFragment and its listener classes invoke on the host activity for
 * control changes, button clicks, gallery setup and the photo file choice.
 */
package com.rm.multiphotoscontact;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

public interface ContactActionListener {
	public void onAfterCallChanged(boolean checked);

	/**
	 * Receives the gallery views after inflation, so the activity fills and controls them.
	 */
	public void showGallery(GridView gridView, TextView galleryTitle, SwitchCompat switchAction, View layoutSwitchAction);

	public void takeFromGallery();

	public void takePicture();

	public void setPhotoFile(File file);

	public void onEnabledChanged(boolean checked);

	public void onModeSelected(int pos);

	public void onFrequencySelected(int pos);

}
