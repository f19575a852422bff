package com.km.photos.rainy;

/**
 * Shows the saved GIF in landscape; the manifest holds the orientation
 */
public class GIFViewerLandActivity extends GIFViewerActivity {
}
