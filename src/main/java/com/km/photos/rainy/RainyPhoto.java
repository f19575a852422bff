/*
 * Shows PhotoPickScreen.bmp under a looping three-frame rain animation, and on request saves the
 * two combined as an animated GIF along with a small JPEG of the first frame. On creation,
 * ImageLoaderTask decodes the rain frames in the background and scales them to the photo's size
 * into bmp. It then builds the animation and starts it on the UI thread. SaveGIFTask reads the
 * same bmp array, so saving depends on that loading having finished. SaveGIFTask also sets
 * GIFViewer.pathName and the port flag. Those pick which viewer activity opens and which file it
 * shows.
 */
package com.km.photos.rainy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the photo with an animated rain overlay and saves it as a GIF
 */
public class RainyPhoto extends Activity {

	private ImageView imageView;

	/**
	 * The rain overlay, the loading indicator, the saving indicator and the save button are shown
	 * or hidden as the two tasks progress.
	 */
	private ImageView rain, rainWait, rainSaving, savBtn;
	private static final String TAG = "KM";
	
	
	AdView adView = null;
	AnimationDrawable animation = null; 
	
	/**
	 * Rain frames, each scaled to exactly the photo's width and height, so they line up pixel for
	 * pixel when drawn at the origin.
	 */
	Bitmap[] bmp = null;
	/**
	 * The base image for every GIF frame; it is scaled to the photo's size before the photo and
	 * rain are drawn onto it.
	 */
	Bitmap blank = null;
	
	/**
	 * Set from the first saved frame's shape: true unless it is wider than tall, so square frames
	 * count as portrait.
	 */
	boolean port = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rainyphoto);

		adView = (AdView) findViewById(R.id.adView);
		 AdRequest adRequest = new AdRequest.Builder()
		 .build();
		 adView.loadAd(adRequest);

		//Creating the GIF
		blank = BitmapFactory.decodeResource(getResources(),R.drawable.blank);
		
		imageView = (ImageView) findViewById(R.id.imageview_image);
		// PhotoPickScreen.bmp must already be set; the tasks below also take their sizes from it.
		imageView.setImageBitmap(PhotoPickScreen.bmp);
		imageView.invalidate();
		

		rain = (ImageView) findViewById(R.id.imageview_rainoverlay);
		rainWait = (ImageView) findViewById(R.id.rainwait);
		rainSaving =(ImageView)findViewById(R.id.rainsaving); 
		savBtn = (ImageView) findViewById(R.id.savBtn);
		
		
		ImageLoaderTask task = new ImageLoaderTask();
		task.execute();
	}

	/**
	 * Save btn
	 * @param v
	 */
	public void onSave(View v) {
		// The button is hidden while saving so it can't start a second task; a failed save brings
		// it back.
		rainSaving.setVisibility(View.VISIBLE);
		savBtn.setVisibility(View.GONE);
		
		SaveGIFTask task = new SaveGIFTask();
		task.execute();
	}
	/**
	* when paused
	*/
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
   
	/**
	 * When destroyed
	 */
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		
		super.onDestroy();
	}
	
	/** 
	 * Loads animation
	 */   
	private class ImageLoaderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			// The animation below adds frames by index 0 to 2, so this array must hold at least
			// three ids.
			int[] rainFrames = { R.drawable.rain_vertical0,
					R.drawable.rain_vertical1, R.drawable.rain_vertical2
			};
			
			bmp = new Bitmap[rainFrames.length];
			Bitmap b;
			
			for (int i = 0; i < rainFrames.length; i++)
			{
				b = BitmapFactory.decodeResource(getResources(), rainFrames[i]);
				// The scale is unfiltered and ignores the aspect ratio, because the overlay must
				// cover the photo exactly. The decoded source is recycled once its scaled copy
				// exists.
				bmp[i] = Bitmap.createScaledBitmap(b, PhotoPickScreen.bmp.getWidth(), PhotoPickScreen.bmp.getHeight(), false);
				b.recycle();
			}
			
			animation = new AnimationDrawable();
			// Each frame shows for 333 ms, so one cycle of three frames takes about a second.
			animation.addFrame(new BitmapDrawable(bmp[0]), 333);
			animation.addFrame(new BitmapDrawable(bmp[1]), 333);
			animation.addFrame(new BitmapDrawable(bmp[2]), 333);
			
			animation.setOneShot(false);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// The drawable built in the background is attached and started here on the UI
					// thread. The overlay then replaces the wait indicator.
					rain.setBackgroundDrawable(animation);
					animation.start();
					rain.setVisibility(View.VISIBLE);
					rainWait.setVisibility(View.GONE);
				}
			});

		}
	}
	
	/*
	 * Saves the GIF 
	 */
	private class SaveGIFTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
	        encoder.setRepeat(0);
	      	        
	        // One timestamp names both files, so the GIF and its JPEG share a base name.
	        long currentTime = System.currentTimeMillis();
	        
	        String filePath = Environment.getExternalStorageDirectory().toString() +getString(R.string.image_path) + currentTime +".gif";
	        String headerPath = Environment.getExternalStorageDirectory().toString() +getString(R.string.image_path) + currentTime +".jpg";
	        // The viewer reads this path later; it is set before the file is written.
	        GIFViewer.pathName = filePath;
	        
	        File file = new File(filePath);
			// Creates the image folder under external storage if it does not exist yet.
			file.getParentFile().mkdirs();
			
			FileOutputStream out = null;
			FileOutputStream header = null;
			try {
				// Both streams are opened before any encoding, so if storage can't be written,
				// nothing is encoded.
				out = new FileOutputStream(file);
				header = new FileOutputStream(new File(headerPath));
			} catch (Exception e) {
				// Storage that can't be written is handed to onPostExecute; no frame is encoded.
				return e.toString();
			}
			
	        encoder.start(out);
	        
	        Bitmap b; Canvas c; Bitmap frame;
	        Paint p = new Paint();
	        for (int i = 0; i < bmp.length; i++)
	        {
		        // Each frame is layered as blank, then photo, then rain frame i, all the same size
		        // and drawn at the origin.
		        frame = Bitmap.createScaledBitmap(blank, PhotoPickScreen.bmp.getWidth(), PhotoPickScreen.bmp.getHeight(), false);
		        c = new Canvas(frame);
		        c.drawBitmap(PhotoPickScreen.bmp, 0, 0, p);
		        c.drawBitmap(bmp[i], 0,0, p);
		        
		        encoder.addFrame(frame);
		        
		        if (i == 0)
		        {
		        	// Only the first frame is kept as a JPEG, at a third of each side and quality
		        	// 80. For example, a 480x800 photo gives 160x266 (800/3 = 266).
		        	b = Bitmap.createScaledBitmap(frame, PhotoPickScreen.bmp.getWidth()/3, PhotoPickScreen.bmp.getHeight()/3, false);
		        	b.compress(Bitmap.CompressFormat.JPEG, 80, header);
		        	
		        	try { header.close(); } catch (Exception e) { }
		        	
		        	// The shape is measured on the first frame only; every frame has the photo's
		        	// size.
		        	if (frame.getWidth() > frame.getHeight())
		        		port = false;
		        	else
		        		port = true;
		        }
		        // Each frame bitmap is recycled once it has been added and, for the first frame,
		        // compressed.
		        frame.recycle();
	        }
	        
	        // Ends the GIF stream after the last frame.
	        encoder.finish();

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// A failed save stays on this screen with the save button back.
					if (result != null) {
						Toast.makeText(RainyPhoto.this, "Unable to save the GIF", Toast.LENGTH_LONG).show();
						rainSaving.setVisibility(View.GONE);
						savBtn.setVisibility(View.VISIBLE);
						return;
					}
					//Loads display saved picture
					if (port)
						startActivity(new Intent(RainyPhoto.this,GIFViewerActivity.class));
					else
						startActivity(new Intent(RainyPhoto.this,GIFViewerLandActivity.class));
					
					// The viewer has been started, so this screen is closed and removed from the
					// back stack.
					finish();
				}
			});

		}
	}
		
}
