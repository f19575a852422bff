package com.km.photos.rainy;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes frames to an animated GIF
 */
public class AnimatedGifEncoder {

	private OutputStream out;
	private GifEncoder encoder;
	private int repeat;

	/**
	 * @param iter - how often the GIF plays; 0 loops forever
	 */
	public void setRepeat(int iter) {
		// Must be set before the first addFrame, which builds the encoder with this count.
		repeat = iter;
	}

	public void start(OutputStream os) {
		out = os;
	}

	/**
	 * Adds a frame; the first frame gives the size of the GIF
	 */
	public void addFrame(Bitmap im) {
		int w = im.getWidth(), h = im.getHeight();
		int[] pixels = new int[w * h];
		im.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			if (encoder == null)
				encoder = new GifEncoder(out, w, h, repeat);
			encoder.addImage(pixels, w, new ImageOptions());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the stream given to start. Called before any addFrame, encoder is still null.
	 */
	public void finish() {
		try {
			encoder.finishEncoding();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
