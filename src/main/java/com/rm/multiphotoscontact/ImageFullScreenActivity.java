/*
 * Shows one image file, passed as the "img" path extra, scaled down to roughly the screen size;
 * without the extra the activity finishes at once. loadScaledBitmap decodes twice: first only the
 * bounds, then the pixels with the power-of-two sample size chosen by calculateInSampleSize.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ImageFullScreenActivity extends Activity{
	private static final String TAG = ImageFullScreenActivity.class.getSimpleName();
@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_full);
			String path = getIntent().getStringExtra("img");
			if (path == null) {
				finish();
			} else {
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setImageBitmap(loadScaledBitmap(path));
			}
}
public Bitmap loadScaledBitmap(String file) {
	final Bitmap bitmap ;
	final BitmapFactory.Options options = new BitmapFactory.Options();

	// This pass fills outWidth and outHeight without allocating pixels, and calculateInSampleSize
	// reads those fields.
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(file,options);

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
		options.inMutable = true;
	}

	DisplayMetrics metrics = new DisplayMetrics(); 
	getWindowManager().getDefaultDisplay().getMetrics(metrics); 

	int scale = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
	options.inSampleSize = scale;
	options.inJustDecodeBounds = false;
	bitmap = BitmapFactory.decodeFile(file,options);
	return bitmap;
}
/**
 * Example: a 4000x3000 image on a 1080x1920 screen. The halves 2000x1500 don't exceed the request,
 * so the first loop keeps 1. Then totalPixels of 12,000,000 against a cap of 4,147,200 doubles the
 * size to 2 (6,000,000) and then to 4 (3,000,000), so the method returns 4.
 */
private int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {

// Raw height and width of image		
final int height = options.outHeight;
final int width = options.outWidth;
int inSampleSize = 1;

if (height > reqHeight || width > reqWidth) {

	final int halfHeight = height / 2;
	final int halfWidth = width / 2;

	// Calculate the largest inSampleSize value that is a power of 2 and keeps both
	// height and width larger than the requested height and width.
	while ((halfHeight / inSampleSize) > reqHeight
			&& (halfWidth / inSampleSize) > reqWidth) {
		inSampleSize *= 2;
	}

	long totalPixels = height * width / inSampleSize;

	// Anything more than 2x the requested pixels we'll sample down further
	final long totalReqPixelsCap = reqWidth * reqHeight * 2;

	while (totalPixels > totalReqPixelsCap) {
		inSampleSize *= 2;
		totalPixels /= 2;
	}
}
return inSampleSize;
}
}
