package com.km.facebookutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.ImageLoader;
import com.km.photos.rainy.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * custom array adapter to show facebook friends list
 */
public class FriendsArrayAdapter extends ArrayAdapter<Friend> {

	/** activity context */
	private final Activity context;

	/** facebook friends list */
	private final ArrayList<Friend> friends;

	/** dialog box while data loading */
	private ProgressDialog mSpinner;

	/** resource id of this view */
	private int resourceId;

	/** Facebook handle */
	private Facebook facebook;

	public ImageLoader imageLoader;

	/**
	 * constructor
	 * 
	 * @param facebook
	 *            - Facebook handle
	 * @param context
	 *            - activity context
	 * @param resourceId
	 *            - id of resource id / view
	 * @param friends
	 *            - friends list
	 */
	public FriendsArrayAdapter(Facebook facebook, Activity context,
			int resourceId, ArrayList<Friend> friends) {
		super(context, resourceId, friends);

		this.facebook = facebook;
		this.context = context;
		this.friends = friends;
		this.resourceId = resourceId;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so layout params from the row's root are not applied by
			// the parent list.
			rowView = vi.inflate(resourceId, null);
		}

		// fill data
		final Friend f = friends.get(position);
		TextView rowTxt = (TextView) rowView.findViewById(R.id.rowtext_top);
		rowTxt.setText(f.name);

		// profile picture of the friend
		String url = "https://graph.facebook.com/" + f.id + "/picture?access_token="+facebook.getAccessToken();
		ImageView image = (ImageView) rowView.findViewById(R.id.image);
		
		// Called on every bind, including reused rows, so a recycled view is repointed to this
		// friend's picture.
		imageLoader.DisplayImage(url, image);

		// when the friend is clicked
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// show spinner while user data is fetched
				mSpinner = new ProgressDialog(context);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Getting "+f.name+" photo's" );
				mSpinner.show();

				// get friend's photo albums
				AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
						facebook);
				// The id "me" is turned into the FQL function call me() so the query targets the
				// logged-in user.
				String fid = f.id;
				if (fid.equals("me"))
					fid = "me()";
				
				// Selects photos from every album owned by the friend; the id is joined into the
				// query text as it is.
				String query = "SELECT pid, src_small, src,src_big FROM photo WHERE aid in (SELECT aid FROM album WHERE owner="+ fid+ ")";
				
				Bundle params = new Bundle();
		        params.putString("method", "fql.query");
		        params.putString("query", query);
				
				// Runs on a background thread; the reply comes back through FriendsImageListener,
				// not on the UI thread.
				mAsyncRunner.request(null,params, new FriendsImageListener());
			}
		});

		return rowView;
	}

	/**
	 * listener to retrieve friends photo album
	 */
	public class FriendsImageListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			// dismiss the dialog box
			mSpinner.dismiss();
			try {
				// process the response here: executed in background thread

				// JSON Parsing
				JSONArray photoArray;
			
				photoArray = new JSONArray(response);
				// An empty array gives zero photos and leads to the toast below.
				int count = (photoArray != null ? photoArray.length() : 0);
				Photo photo;
				
				JSONObject photoObj ;
				List<Photo> photos= new ArrayList<Photo>();
				for (int i = 0; i < count; i++) {
					photoObj=photoArray.getJSONObject(i);
					photo = new Photo();
					if (photoObj.has("src_small"))
						photo.thumbnail = photoObj.getString("src_small");

					// Falls back to src when src_small is absent; a row with neither throws
					// JSONException and drops the whole reply.
					if (photo.thumbnail == null)
						photo.thumbnail = photoObj.getString("src");
					
					if (photoObj.has("src_big"))
						photo.source = photoObj.getString("src_big");
					
					if (photo.source == null)
						photo.source = photoObj.getString("src");
					
					photo.id = photoObj.getString("pid");
					photos.add(photo);
				}
				
				// Photos are handed over through a static field, which must be set before
				// ImageGrid is started and reads it.
				if (photos.size() > 0)
				{
					ImageGrid.photos = photos;

					// start the photo's activity
					context.startActivity(new Intent(context , ImageGrid.class));
				}
				else {
					// run on ui thread to show pop-up
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Toast.makeText(context, "No Photos are Tagged for user or Users security settings prevent this. Check another friend.", Toast.LENGTH_LONG)
								.show();
						}
					});
				}

			} catch (JSONException e) {
				// A reply that is no list of photos, such as an error object, is told to the user.
				Log.w("Facebook-Example", "JSON Error in response");
				showError();
			}
		}

		/** dismisses the spinner and tells the user that the photos could not be had */
		private void showError() {
			mSpinner.dismiss();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Unable to get the photos. Check the connection or another friend.", Toast.LENGTH_LONG)
						.show();
				}
			});
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			showError();
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
			showError();
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			showError();
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
			showError();
		}
	}
}
