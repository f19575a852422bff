/*
 * Drives the gallery route under Robolectric: a file picked through PhotoPickScreen's result, the
 * photo shown under RainyPhoto's animated rain, saved as a GIF with a JPEG beside it, and played
 * in the viewer. waitFor, which FacebookRouteTest also uses, lets background threads finish while
 * the main looper keeps running the work posted to it.
 */
package com.km.photos.rainy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gallery route from the launcher: pick, rain, save, view. Starting the app: this class. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRouteTest {

	/** Runs the main looper until done holds, for 30 s at most. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			// The failing assertion ends the wait after 30 s instead of hanging the build.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling the main looper runs Handler posts and runOnUiThread work from background
			// threads; without it such work never runs in Robolectric.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The sleep gives the background threads real time to progress between looper passes.
			Thread.sleep(10);
		}
	}

	@Test
	public void galleryPickSetsPhotoAndStartsRainyPhoto() throws Exception {
		// bmp is static and shared across tests and activities, so it is cleared to prove that
		// only the pick sets it.
		PhotoPickScreen.bmp = null;
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("pick", ".png");
		photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

		PhotoPickScreen screen = Robolectric.buildActivity(PhotoPickScreen.class).setup().get();
		screen.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A cancelled pick must leave bmp null and start nothing.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(PhotoPickScreen.bmp);

		// A file Uri lets the content resolver open the temp PNG as if the gallery had returned
		// it.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(30, PhotoPickScreen.bmp.getWidth());
		assertEquals(RainyPhoto.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Shows the photo under rain, waiting for the animation. */
	private RainyPhoto rain(int width, int height) throws Exception {
		// RainyPhoto reads its photo from this static field, so it must be set before the activity
		// is built.
		PhotoPickScreen.bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		PhotoPickScreen.bmp.eraseColor(Color.RED);
		final RainyPhoto rainy = Robolectric.buildActivity(RainyPhoto.class).setup().get();
		// The overlay becomes visible only once the rain frames are ready, so the wait covers
		// their background preparation.
		waitFor(() -> rainy.findViewById(R.id.imageview_rainoverlay).getVisibility() == View.VISIBLE);
		return rainy;
	}

	@Test
	public void rainyPhotoShowsRainAtPhotoSize() throws Exception {
		RainyPhoto rainy = rain(60, 40);
		assertEquals(View.GONE, rainy.findViewById(R.id.rainwait).getVisibility());
		AnimationDrawable animation = (AnimationDrawable) rainy.findViewById(R.id.imageview_rainoverlay).getBackground();
		// Three frames are expected, each sized to the 60x40 photo and not to the screen.
		assertEquals(3, animation.getNumberOfFrames());
		assertTrue(animation.isRunning());
		Bitmap frame = ((BitmapDrawable) animation.getFrame(0)).getBitmap();
		assertEquals(60, frame.getWidth());
		assertEquals(40, frame.getHeight());
	}

	/** Saves and returns the started viewer. */
	private Intent save(RainyPhoto rainy) throws Exception {
		rainy.findViewById(R.id.savBtn).performClick();
		// The saving indicator shows at once on the click, before the background save ends.
		assertEquals(View.VISIBLE, rainy.findViewById(R.id.rainsaving).getVisibility());
		waitFor(() -> rainy.isFinishing());
		return shadowOf(rainy).getNextStartedActivity();
	}

	@Test
	public void saveWritesGifAndJpegThenViewerShowsIt() throws Exception {
		RainyPhoto rainy = rain(60, 60);
		// the photo with the first rain frame over it, as this host's Canvas draws them
		Bitmap expected = PhotoPickScreen.bmp.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(expected).drawBitmap(rainy.bmp[0], 0, 0, null);
		File folder = new File(Environment.getExternalStorageDirectory(), "RainyPhotos");
		assertTrue(folder.createNewFile()); // a file where the folder goes: storage can't be written
		rainy.findViewById(R.id.savBtn).performClick();
		// The save button coming back marks the failed save as finished.
		waitFor(() -> rainy.findViewById(R.id.savBtn).getVisibility() == View.VISIBLE);
		assertEquals("Unable to save the GIF", ShadowToast.getTextOfLatestToast());
		assertFalse(rainy.isFinishing());
		// Deleting the blocking file lets the next save create the folder.
		folder.delete();
		Intent viewer = save(rainy);
		assertEquals(GIFViewerActivity.class.getName(), viewer.getComponent().getClassName());

		File gif = new File(GIFViewer.pathName);
		assertEquals(Environment.getExternalStorageDirectory() + "/RainyPhotos", gif.getParent());
		String bytes = new String(Files.readAllBytes(gif.toPath()), "ISO-8859-1");
		assertTrue(bytes.contains("NETSCAPE2.0\3\1\0\0")); // loops forever
		Bitmap first = BitmapFactory.decodeFile(gif.getPath());
		assertEquals(60, first.getWidth());
		// GIF pixels are opaque, so the expected colour gets full alpha by OR-ing in black.
		assertEquals(expected.getPixel(40, 50) | Color.BLACK, first.getPixel(40, 50));
		assertEquals(0xFFC0D8FF, first.getPixel(10, 5)); // rain_vertical0's drop
		Bitmap preview = BitmapFactory.decodeFile(GIFViewer.pathName.replace(".gif", ".jpg"));
		// A 60x60 photo gives a 20x20 JPEG preview.
		assertEquals(20, preview.getWidth());
		assertEquals(20, preview.getHeight());

		GIFViewerActivity shown = Robolectric.buildActivity(GIFViewerActivity.class, viewer).setup().get();
		WebView view = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file://" + gif.getPath(), shadowOf(view).getLastLoadedUrl());

		// A 60x30 photo, wider than tall, opens the landscape viewer; the 60x60 one above opened
		// the portrait viewer.
		assertEquals(GIFViewerLandActivity.class.getName(), save(rain(60, 30)).getComponent().getClassName());
	}

	@Test
	public void imageNameIsTheTimeToTheSecond() {
		// Fourteen digits, then .png.
		assertTrue(FileUtil.getCurrentImageName().matches("\\d{14}\\.png"));
	}
}
