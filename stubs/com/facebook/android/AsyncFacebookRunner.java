/*
 * Sends each request as a GET on a new thread to the base URL named by the system property
 * facebook.url, falling back to the Graph host; the Facebook SDK reads no such property.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for Facebook's SDK: GETs a path of the server that the system property facebook.url
 * names, on a background thread
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), listener);
	}

	/**
	 * @param graphPath - path on the server; null for the old REST server
	 */
	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(System.getProperty("facebook.url", "https://graph.facebook.com/"));
					url.append(graphPath == null ? "restserver.php" : graphPath);
					url.append("?access_token=").append(URLEncoder.encode(facebook.getAccessToken(), "UTF-8"));
					for (String key : parameters.keySet())
						url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));

					InputStream in = new URL(url.toString()).openStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					in.close();
					listener.onComplete(body.toString("UTF-8"), null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	/**
	 * told of the reply
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
