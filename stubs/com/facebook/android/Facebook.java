package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Facebook's SDK, whose sign-in can't be had here: authorize signs in at once with a
 * stand-in token
 */
public class Facebook {

	private final String appId;

	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Unlike the SDK: no dialog, instant token.
		accessToken = "stand-in-" + appId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * told when the sign-in is done
	 */
	public interface DialogListener {
		void onComplete(Bundle values);
	}
}
