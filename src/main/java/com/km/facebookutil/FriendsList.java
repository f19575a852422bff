/*
 * Signs the user in with photo permissions, then fetches me/friends on a background thread. It
 * turns the reply into Friend rows headed by the user's own entry and hands them to
 * FriendsArrayAdapter on the UI thread.
 */
package com.km.facebookutil;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.km.photos.rainy.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to facebook and lists the user's photos and the friends
 */
public class FriendsList extends ListActivity {

	/** Facebook handle */
	private Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facebook = new Facebook(getString(R.string.app_id));
		facebook.authorize(this, new String[] { "user_photos", "friends_photos" }, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The friends request starts only from the sign-in callback, so it runs once a
				// token exists.
				new AsyncFacebookRunner(facebook).request("me/friends", new FriendsListener());
			}
		});
	}

	/**
	 * listener to retrieve the friends
	 */
	private class FriendsListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			final ArrayList<Friend> friends = new ArrayList<Friend>();
			// the user's own photos come first
			Friend me = new Friend();
			// The id "me" stands in for a numeric id, so the user's row goes through the same id
			// field as the friends' rows.
			me.id = "me";
			me.name = "My Photos";
			friends.add(me);
			// On a JSONException the friends parsed before it still show after "My Photos"; a
			// reply without data shows "My Photos" alone.
			try {
				JSONArray data = new JSONObject(response).getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					Friend f = new Friend();
					f.id = data.getJSONObject(i).getString("id");
					f.name = data.getJSONObject(i).getString("name");
					friends.add(f);
				}
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			}

			// onComplete is called off the UI thread, and the adapter may only be set on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setListAdapter(new FriendsArrayAdapter(facebook, FriendsList.this, R.layout.friendrow, friends));
				}
			});
		}

		/**
		 * I/O, missing-page, URL and Facebook errors are dropped, so the list then never gets an
		 * adapter and stays empty.
		 */
		@Override
		public void onIOException(final IOException e, final Object state) {
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e, final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	}
}
