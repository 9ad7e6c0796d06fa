/*
 * Turns a folder of images into an A4 PDF named by the user and passes its path on to
 * SharePdfActivity. The save click checks the name, builds the target file in DocScanner/temp and
 * calls writePdf with the fragment's "path" argument. A failure shows a toast and stays on the
 * screen; success starts SharePdfActivity with the "pdfpath" extra.
 */
package com.peldazo.docscanner;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Asks for a name and makes DocScanner/temp/NAME.pdf of the images in the "path" argument, one
 * page each in name order, then opens SharePdfActivity on it.
 */
public class SavePdfFragment extends Fragment {

	public static SavePdfFragment newInstance() {
		return new SavePdfFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_save_pdf, container, false);
		final EditText pdfName = view.findViewById(R.id.pdfName);

		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed, so a name of only spaces counts as empty; it stops here
				// with an error on the field and no file is made.
				String name = pdfName.getText().toString().trim();
				if (name.isEmpty()) {
					pdfName.setError("Please enter a name!");
					return;
				}
				// A FileOutputStream truncates, so a PDF that already has this name is written
				// over.
				File pdf = new File(Environment.getExternalStorageDirectory()
						+ "/DocScanner/temp", name + ".pdf");
				try {
					writePdf(getArguments().getString("path"), pdf);
				} catch (IOException | DocumentException e) {
					Toast.makeText(getActivity(), "PDF not saved: " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), SharePdfActivity.class);
				intent.putExtra("pdfpath", pdf.getAbsolutePath());
				startActivity(intent);
			}
		});
		return view;
	}

	private static void writePdf(String imagesPath, File pdf) throws IOException,
			DocumentException {
		File[] images = new File(imagesPath).listFiles();
		if (images == null) {
			throw new IOException("no folder " + imagesPath);
		}
		// File.compareTo orders by path, so "1.jpg" comes before "2.jpg", and "10.jpg" also comes
		// before "2.jpg".
		Arrays.sort(images);
		// The temp folder may not exist yet, and the FileOutputStream below cannot create a file
		// in a missing folder.
		Util.checkDir(pdf.getParent());
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.open();
		try {
			for (File file : images) {
				Image image = Image.getInstance(file.getAbsolutePath());
				// Fitted inside the page's margins, whatever the picture's size.
				image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin()
						- document.rightMargin(), document.getPageSize().getHeight()
						- document.topMargin() - document.bottomMargin());
				// On the first image newPage does nothing because the page is still empty, so n
				// images give n pages.
				document.newPage();
				document.add(image);
			}
		} finally {
			// The PDF is finished even when an image throws, and the exception still reaches the
			// caller's toast.
			document.close();
		}
	}
}
