package com.ixverix;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Small helpers of the Kim library.
 */
public class Utils {

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String convertStreamToString(InputStream is) {
		Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
