/*
 * Shows the photos in the static photos list as a grid of thumbnails, and turns a tapped thumbnail
 * into the bitmap used by the next screen. The list must be set before this activity starts; the
 * adapter reads it on every bind. A tap starts an ImageDownloader on that photo's source URL. In
 * the background the image is scaled to the screen height, and a landscape image is also rotated
 * to portrait. The result is stored in PhotoPickScreen.bmp. On success RainyPhoto is opened and
 * the grid finishes; on failure a toast is shown and the grid stays open. The ad view is paused,
 * resumed and destroyed along with the activity.
 */
package com.km.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photos.rainy.PhotoPickScreen;
import com.km.photos.rainy.R;
import com.km.photos.rainy.RainyPhoto;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Activity to show selected friends Photos
 */
public class ImageGrid extends Activity {

	/**
	 * Created by each tap and dismissed by onPostExecute.
	 */
	private ProgressDialog mSpinner;

	/**
	 * Static so the caller can fill it before this activity exists; getCount and getView read it
	 * directly, so it must not be null once the grid is shown.
	 */
	public static List<Photo> photos;

	private static final String TAG = "KM";
	
	public ImageLoader imageLoader;
	AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryview);

		adView = (AdView) findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder()
		 .build();
		 adView.loadAd(adRequest);


		imageLoader = new ImageLoader(this.getApplicationContext());

		GridView g = (GridView) findViewById(R.id.myGrid);
		g.setAdapter(new ImageAdapter(this));
		g.setPadding(8, 8, 8, 8);
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null)
			adView.resume();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();

		super.onDestroy();
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// The cell count always follows the current size of the static list.
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Photo; the grid code reads photos by
			// index instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are plain ImageViews; a recycled cell is reused as it is, and its picture
			// and listener are replaced below.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(false);
			} else {
				imageView = (ImageView) convertView;
			}
			
			imageLoader.DisplayImage(photos.get(position).thumbnail, imageView);
			// The position is copied into a final local so the click listener can read it; each
			// rebind installs a new listener, so a recycled cell opens the photo it currently
			// shows.
			final int loc = position;
			imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mSpinner = new ProgressDialog(ImageGrid.this);
						mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
						mSpinner.setMessage("Downloading  photo");
						mSpinner.show();
						
						// A fresh task is made per tap, because an AsyncTask instance can be
						// executed only once.
						ImageDownloader task = new ImageDownloader();
						task.execute(photos.get(loc).source);
					}
				});
			
			return imageView;
		}
	}
	
	/**
	 * Returns null on success or the exception text on failure; onPostExecute uses that value to
	 * choose between opening RainyPhoto and showing a toast.
	 */
	private class ImageDownloader extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			try {
				// The URL's content is cast to an InputStream and decoded straight into a bitmap.
				InputStream in = (InputStream) new URL(params[0]).getContent();
				Bitmap bmpLocal = BitmapFactory.decodeStream(in);
				in.close();

				
				// The screen height is the target size for both orientations.
				Display display = getWindowManager().getDefaultDisplay(); 
			    int height = display.getHeight();
			    // landscape photos are rotated to portrait
				if (bmpLocal.getHeight() < bmpLocal.getWidth()) {
					// Landscape: the width is fitted to the screen height and the height keeps the
					// aspect ratio, then the bitmap is rotated 90 degrees to portrait. For a
					// 1000x500 photo on a 480x800 screen, bmpHeight is 0.5*800 = 400, giving an
					// 800x400 scaled image and 400x800 after rotation.
					int bmpHeight = (int) (((double) bmpLocal.getHeight()/ (double) bmpLocal.getWidth()) * height);
					Bitmap scaledBmp = Bitmap.createScaledBitmap(bmpLocal, height, bmpHeight, true);
					bmpLocal.recycle();
					
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					// The rotation matrix is applied over the whole scaled bitmap, so the width
					// and height swap in the result stored for the next screen.
					PhotoPickScreen.bmp = Bitmap.createBitmap(scaledBmp, 0, 0, height, bmpHeight, matrix, true);
					
					
                    scaledBmp.recycle();
				}
				else {
					// Portrait or square: the height is set to the screen height and the width
					// keeps the ratio. For example, a 600x900 photo on an 800-high screen gives
					// 600/900*800 = 533.3, which is truncated to a 533x800 bitmap.
					int bmpWidth = (int) (((double) bmpLocal.getWidth()/ (double) bmpLocal.getHeight()) * height);
					PhotoPickScreen.bmp = Bitmap.createScaledBitmap(bmpLocal, bmpWidth, height, true);
                    bmpLocal.recycle();
				}
				
			} catch (Exception e) {
				// A failure is handed to onPostExecute, which then keeps the grid open.
				Log.d(TAG, "unable to download facebook Image", e);
				return e.toString();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			// onPostExecute already runs on the UI thread, so this Runnable runs at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (mSpinner != null)
						mSpinner.dismiss();
					
					if (result != null) {
						Toast.makeText(ImageGrid.this, "Unable to download photo", Toast.LENGTH_LONG).show();
						return;
					}
					// RainyPhoto shows PhotoPickScreen.bmp, which was set above. Finishing the
					// grid takes it off the back stack.
					startActivity(new Intent( ImageGrid.this, RainyPhoto.class));
					
					finish();
				}
			});

		}
	}

}
