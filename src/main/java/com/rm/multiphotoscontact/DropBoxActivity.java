/*
 * Lets the user attach a Dropbox link to one contact, keyed by the "mobile" extra, and set its
 * Wi-Fi-only and append-to-gallery options. onCreate restores these values from ContactSettings
 * and starts DropBoxLoadTask. The view handlers downloadLink and removeDropboxLink start
 * DropBoxDownloadTask or clear the entry, and onPause writes the form back once the activity is
 * finishing. DropboxDownloaderService later reads the same ContactSettings fields.
 */
package com.rm.multiphotoscontact;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DropBoxActivity extends AppCompatActivity{

	private static final String TAG = DropBoxActivity.class.getSimpleName();
	EditText urlField;
	ImageView imageView ;
	int rawContactId;
	/**
	 * Passed as the size argument of the entry saved in onPause; removeDropboxLink stores 0
	 * instead.
	 */
	int downloadedSize;
	String mobile;
	Button deleteButton;
	CheckBox wifiOnlyCheckBox, appendGalleryCheckBox;
	private Menu menu;
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drop_box);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final String personName = getIntent().getStringExtra("person");
		setTitle(personName);
		mobile = getIntent().getStringExtra("mobile");
		urlField = (EditText) findViewById(R.id.url);
		wifiOnlyCheckBox = (CheckBox) findViewById(R.id.checkBoxWifiOnly);
		appendGalleryCheckBox = (CheckBox) findViewById(R.id.checkBoxAppendGallery);
		imageView = (ImageView) findViewById(R.id.iv_dropboximg);
		deleteButton = (Button) findViewById(R.id.dropbox_delete);
		// Defaults to 0 when the launching intent has no "rawcontactid" extra; it is stored with
		// every entry written here.
		rawContactId = getIntent().getIntExtra("rawcontactid", 0);
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// Both options default to on, and a stored value overrides them only when one exists.
		wifiOnlyCheckBox.setChecked(true);
		appendGalleryCheckBox.setChecked(true);
		((TextView)findViewById(R.id.textView1)).setText(getString(R.string.dropbox_setting) + " "+personName);
		ContactSettings cs = ContactSettings.getInstance(getApplicationContext());
		
		// The URL comes from KIND_OTHER, the Wi-Fi-only flag from KIND_PHOTO and the append flag
		// from KIND_VIDEO. A null URL means no link is saved, so the delete button is hidden.
		final String savedUrl = cs.getDropboxField(mobile,ContactSettings.KIND_OTHER);
		String wifiOnly = cs.getDropboxField(mobile,ContactSettings.KIND_PHOTO);
		String appendGallery = cs.getDropboxField(mobile,ContactSettings.KIND_VIDEO);
		if (savedUrl != null) {
			urlField.setText(savedUrl);
			deleteButton.setVisibility(Button.VISIBLE);
		} else {
			deleteButton.setVisibility(Button.INVISIBLE);
		}
		if (wifiOnly != null) {
			// Only the exact string "true" checks the box; any other stored text unchecks it.
			wifiOnlyCheckBox.setChecked(wifiOnly.equals("true"));
		}
		if (appendGallery != null) {
			appendGalleryCheckBox.setChecked(appendGallery.equals("true"));
		}
		new DropBoxLoadTask(DropBoxActivity.this).execute();
	}
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.dropbox, menu);
		  this.menu = menu;
		  return super.onCreateOptionsMenu(menu);
	  }

	@Override
	public void onPause() {
		super.onPause();
		// Saving only when finishing skips pauses where the activity stays alive. The entry is
		// written even for an unusable URL, with the valid flag set to false.
		if (isFinishing()) {
			String url = urlField.getText().toString();
			boolean isValid =  (url != null) && !url.trim().equals("") &&  (url.toLowerCase().startsWith("https://"));
			ContactSettings.getInstance(getApplicationContext()).putDropboxEntry(mobile, rawContactId, isValid,wifiOnlyCheckBox.isChecked(),appendGalleryCheckBox.isChecked(),url, downloadedSize);

			ContactSettings.getInstance(getApplicationContext()).saveDropboxSettings();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = true;

		if (id == R.id.menu_help) {
			showAlert(getString(R.string.Help) , getString(R.string.dropbox_help));

		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	final void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DropBoxClickListener(this));
		builder.create().show();
	}
	public void downloadLink(View view) {
		String url = urlField.getText().toString();
		// The check matches the one in onPause, but only the trimmed URL goes to the task, so
		// trailing spaces are accepted here.
		if ((url == null) || url.equals("") || ! url.toLowerCase().startsWith("https://")) {
			showAlert(getString(R.string.menu_caction_dropbox), getString(R.string.dropbox_url_not_valid));
		} else {
			new DropBoxDownloadTask(DropBoxActivity.this).execute(url.trim());
		}		
	}
	public void removeDropboxLink(View view) {
		urlField.setText("");
		imageView.setImageResource(R.drawable.dropbox_contact);
		// Records an empty, invalid entry without calling saveDropboxSettings, so writing it out
		// relies on onPause when the activity finishes.
		ContactSettings.getInstance(getApplicationContext()).putDropboxEntry(mobile, rawContactId, false,false,false, "" , 0);
		ContactPhotoCache.getInstance().deleteDropbox(mobile);
		// Only a removal sets RESULT_OK; the other paths leave the default result.
		setResult(RESULT_OK);
	}


	
}
