package com.km.photos.rainy;

import android.content.Context;
import android.webkit.WebView;

/**
 * Shows the saved GIF, which the web view plays
 */
public class GIFViewer extends WebView {

	/** path of the GIF to show, set by RainyPhoto when it saves */
	public static String pathName;

	public GIFViewer(Context context) {
		super(context);
		// pathName is read only here, so it must be set before the view is made.
		loadUrl("file://" + pathName);
	}
}
