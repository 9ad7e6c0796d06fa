/*
 * Robolectric tests of the path from the image grid to a saved PDF. They check the grid's item
 * count and the "path" extra it hands to PdfCreator. They then check PdfCreator's save button by
 * reading the written PDF back with iText's PdfReader, followed by the hand-off to
 * SharePdfActivity.
 */
package com.peldazo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfMakingTest {

	private final File docScanner = new File(Environment.getExternalStorageDirectory(), "DocScanner");
	private final File images = new File(docScanner, "Images");

	@Before
	public void twoScannedPages() throws Exception {
		// 2.jpg is written first and is tall, while 1.jpg is wide. A PDF whose first page holds
		// the wide image therefore shows that pages follow name order, not creation order.
		Pictures.jpeg(new File(images, "2.jpg"), 40, 60);
		Pictures.jpeg(new File(images, "1.jpg"), 60, 40);
	}

	@Test
	public void gridShowsThePagesAndOpensPdfCreator() {
		ImagesGridViewActivity activity = Robolectric.setupActivity(ImagesGridViewActivity.class);
		assertEquals(2, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());

		activity.findViewById(R.id.createPdf).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PdfCreator.class.getName(), next.getComponent().getClassName());
		assertEquals(images.getAbsolutePath(), next.getStringExtra("path"));
	}

	@Test
	public void saveMakesOnePagePerImageInNameOrder() throws Exception {
		Intent intent = new Intent().putExtra("path", images.getAbsolutePath());
		PdfCreator activity = Robolectric.buildActivity(PdfCreator.class, intent).setup().get();
		EditText name = activity.findViewById(R.id.pdfName);
		File pdf = new File(docScanner, "temp/Pages.pdf");

		// A click with the name field empty must leave an error on it and write no file.
		activity.findViewById(R.id.save).performClick();
		assertNotNull(name.getError());
		assertFalse(pdf.exists());

		name.setText("Pages");
		activity.findViewById(R.id.save).performClick();
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(2, reader.getNumberOfPages());
		// Each page draws its image as "width 0 0 height x y cm": 1.jpg is wide, 2.jpg is tall.
		Pattern placement = Pattern.compile("([\\d.]+) 0 0 ([\\d.]+) [\\d.]+ [\\d.]+ cm");
		for (int page = 1; page <= 2; page++) {
			Matcher m = placement.matcher(new String(reader.getPageContent(page), "ISO-8859-1"));
			assertTrue(m.find());
			float width = Float.parseFloat(m.group(1));
			float height = Float.parseFloat(m.group(2));
			// Page 1 must be wider than tall (1.jpg, 60 by 40) and page 2 taller than wide (2.jpg,
			// 40 by 60), because scaleToFit keeps each picture's aspect ratio.
			assertEquals(page == 1, width > height);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SharePdfActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(pdf.getAbsolutePath(), next.getStringExtra("pdfpath"));
	}
}
