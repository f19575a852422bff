package com.km.photos.rainy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.km.facebookutil.FriendsList;

import java.io.FileNotFoundException;

/**
 * Start screen: picks the photo from the gallery or from Facebook
 */
public class PhotoPickScreen extends Activity {

	/** the photo that RainyPhoto shows, set here or by ImageGrid */
	public static Bitmap bmp;

	/**
	 * Matched in onActivityResult to tell the gallery pick from other results.
	 */
	private static final int PICK_IMAGE = 1;
	private static final String TAG = "KM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/**
	 * Gallery btn
	 * @param v
	 */
	public void onGallery(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	/**
	 * Facebook btn
	 * @param v
	 */
	public void onFacebook(View v) {
		startActivity(new Intent(this, FriendsList.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or another request leaves bmp as it was and starts nothing.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK)
			return;
		try {
			// bmp is static, so RainyPhoto reads it without it going through the intent.
			bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			startActivity(new Intent(this, RainyPhoto.class));
		} catch (FileNotFoundException e) {
			Log.d(TAG, "unable to open the picked photo", e);
		}
	}
}
