/*
 * Drives the Facebook route end to end under Robolectric. A local HttpServer stands in for
 * Facebook: its base goes into the facebook.url property that the request runner reads, and it
 * answers from the replies map by path. The first test lists friends, then taps rows against an
 * empty reply, a failing reply and a filled one, checking toasts, queries and the photos handed to
 * ImageGrid. The second test downloads photos into the grid and checks the size of each tapped
 * photo.
 */
package com.km.facebookutil;

import static com.km.photos.rainy.GalleryRouteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.photos.rainy.PhotoPickScreen;
import com.km.photos.rainy.R;
import com.km.photos.rainy.RainyPhoto;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Facebook route from the launcher, with a local server as Facebook's. */
@RunWith(RobolectricTestRunner.class)
public class FacebookRouteTest {

	private HttpServer server;
	private String base;
	/** the server's replies by path */
	private final Map<String, byte[]> replies = new HashMap<String, byte[]>();
	/**
	 * The server thread sets this and the test thread reads it, so it is volatile.
	 */
	private volatile String lastQuery;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			byte[] body = replies.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A path with no reply gets a 404 with length -1, meaning no body; URL.openStream then
			// throws FileNotFoundException, which is how "the server fails" below.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// This is set before any activity is built, so every request in the test reaches this
		// server.
		System.setProperty("facebook.url", base);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * The one-slot array lets the lambda store the intent. The wait is needed because the start
	 * may follow a reply that arrives on a background thread.
	 */
	private static Intent nextStarted(Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void friendsListedAndATapOpensTheirPhotos() throws Exception {
		replies.put("/me/friends", "{\"data\":[{\"id\":\"42\",\"name\":\"Ann\"}]}".getBytes());
		PhotoPickScreen screen = Robolectric.buildActivity(PhotoPickScreen.class).setup().get();
		screen.findViewById(R.id.facebook).performClick();
		FriendsList list = Robolectric.buildActivity(FriendsList.class, nextStarted(screen)).setup().get();
		waitFor(() -> list.getListAdapter() != null);
		ListView view = list.getListView();
		Adapter friends = view.getAdapter();
		// Two rows: the user's own "My Photos" row plus Ann, the only friend in the reply.
		assertEquals(2, friends.getCount());
		assertEquals("My Photos", ((TextView) friends.getView(0, null, view).findViewById(R.id.rowtext_top)).getText());
		assertEquals("Ann", ((TextView) friends.getView(1, null, view).findViewById(R.id.rowtext_top)).getText());

		// An empty array means the user has no photos, so a toast shows and no activity starts.
		replies.put("/restserver.php", "[]".getBytes());
		friends.getView(0, null, view).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Tapping the user's row queries with owner=me(), not with an id.
		assertTrue(lastQuery, lastQuery.contains("owner=me()"));
		assertNull(shadowOf(list).getNextStartedActivity());

		replies.remove("/restserver.php"); // the server fails
		friends.getView(1, null, view).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().toString().startsWith("Unable"));
		// After a failed request the latest dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The second photo has only src, and the asserts below expect src to fill both thumbnail
		// and source when src_small and src_big are missing.
		replies.put("/restserver.php", ("[{\"pid\":\"1\",\"src_small\":\"s1\",\"src\":\"m1\",\"src_big\":\"b1\"},"
				+ "{\"pid\":\"2\",\"src\":\"m2\"}]").getBytes());
		friends.getView(1, null, view).performClick();
		assertEquals(ImageGrid.class.getName(), nextStarted(list).getComponent().getClassName());
		// The closing parenthesis checks that the friend's id 42 ends the owner clause of the FQL
		// query.
		assertTrue(lastQuery, lastQuery.contains("owner=42)") && lastQuery.contains("method=fql.query"));
		assertEquals("s1", ImageGrid.photos.get(0).thumbnail);
		assertEquals("b1", ImageGrid.photos.get(0).source);
		assertEquals("m2", ImageGrid.photos.get(1).thumbnail);
		assertEquals("m2", ImageGrid.photos.get(1).source);
	}

	private byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void tappedPhotoIsFittedToTheScreen() throws Exception {
		replies.put("/wide.png", png(1000, 500));
		replies.put("/tall.png", png(600, 900));
		ImageGrid.photos = new java.util.ArrayList<Photo>();
		// gone.png has no reply, so its download fails with a 404.
		for (String name : new String[] { "wide.png", "tall.png", "gone.png" }) {
			Photo photo = new Photo();
			photo.thumbnail = photo.source = base + name;
			ImageGrid.photos.add(photo);
		}
		ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.myGrid);
		// Waits for all three cells and for the first thumbnail to be decoded at its full width of
		// 1000.
		waitFor(() -> view.getChildCount() == 3
				&& ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 1000);

		view.getChildAt(2).performClick(); // a download that fails keeps the grid
		waitFor(() -> "Unable to download photo".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(grid.isFinishing());
		assertNull(shadowOf(grid).getNextStartedActivity());

		view.getChildAt(0).performClick();
		assertEquals(RainyPhoto.class.getName(), nextStarted(grid).getComponent().getClassName());
		// The 1000x500 photo comes out 235x470, the size of 500x1000 scaled by 0.47. The 600x900
		// one below is scaled by 470/900 to 313x470, so both end 470 high.
		assertEquals(235, PhotoPickScreen.bmp.getWidth());
		assertEquals(470, PhotoPickScreen.bmp.getHeight());

		view.getChildAt(1).performClick();
		nextStarted(grid);
		assertEquals(313, PhotoPickScreen.bmp.getWidth());
		assertEquals(470, PhotoPickScreen.bmp.getHeight());
	}
}
