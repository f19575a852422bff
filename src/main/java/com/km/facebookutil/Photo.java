package com.km.facebookutil;

/**
 * facebook photo
 */
public class Photo {

	/**
	 * When a reply has only src, thumbnail and source both take it.
	 */
	public String id;

	/** url of the small image */
	public String thumbnail;

	/** url of the full image */
	public String source;
}
