// Stands in for MuPDF's reader activity (com.artifex.mupdflib.MuPDFActivity), a PDF renderer not
// served by any registry: a plain screen naming the opened file.
package com.artifex.mupdflib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/** Opened with ACTION_VIEW and the file's path as data; shows its name and size in bytes. */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
		TextView testo = new TextView(this);
		testo.setPadding(24, 24, 24, 24);
		// Only the name and size are shown, where MuPDF's activity renders the PDF's pages.
		if (file != null && file.isFile() && file.canRead())
			testo.setText(file.getName() + "\n" + file.length() + " byte");
		else
			testo.setText("impossibile aprire il file");
		setContentView(testo);
	}
}
