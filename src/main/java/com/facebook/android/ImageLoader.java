package com.facebook.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.km.photos.rainy.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from urls into image views, keeping them in memory
 */
public class ImageLoader {

	/** decoded images by url */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/** the url each view wants now; rows and cells are reused */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** posts to the UI thread */
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Shows the image of the url, loading it in the background when it is not in memory
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// The url is recorded before the cache check, so a reused view forgets any url it was
		// loading for before.
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.loading);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode caches nothing, and the view keeps the loading
					// image.
					if (loaded == null)
						return;
					cache.put(url, loaded);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The view may have been reused for another url while this one loaded;
							// only the url it still wants is shown.
							if (url.equals(views.get(imageView)))
								imageView.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					Log.d("ImageLoader", "unable to load " + url, e);
				}
			}
		}).start();
	}
}
