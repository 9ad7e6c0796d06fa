package com.peldazo.docscanner;

import java.io.File;

public class Util {

	/**
	 * Makes the folder, with any missing parents, when it does not exist yet.
	 */
	public static void checkDir(String path) {
		// Does nothing when the path already exists, even as a plain file.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
