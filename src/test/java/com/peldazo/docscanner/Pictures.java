/*
 * Writes an RGB JPEG of the given size, filled in its middle half on each side, making any missing
 * parent folders and returning the same file.
 */
package com.peldazo.docscanner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Writes small JPEG pictures for the tests. */
final class Pictures {

	static File jpeg(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
