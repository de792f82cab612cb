package com.rm.multiphotoscontact;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * Grid content for a contact's photo folder: one thumbnail a file, in the order given.
 */
class FileListAdapter extends BaseAdapter {
	final ContactAction activity;
	final File[] files;
	final int size;

	FileListAdapter(ContactAction activity, File[] files) {
		this.activity = activity;
		this.files = files;
		this.size = (int) (100 * activity.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		String path = files[position].getAbsolutePath();
		// Decoded at the largest power-of-two reduction that still covers the tile.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		return imageView;
	}
}
