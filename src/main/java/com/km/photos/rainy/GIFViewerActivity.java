package com.km.photos.rainy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the saved GIF in portrait
 */
public class GIFViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view loads GIFViewer.pathName, which the save has set before this starts.
		setContentView(new GIFViewer(this));
	}
}
