/*
 * Makes a PNG file name from the current time, to the second.
 */
package com.km.photos.rainy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	public static String getCurrentImageName() {
		DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date()) + ".png";
	}
}
