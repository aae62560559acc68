/*
 * Grid of files shared by the issue screens. onCreateView builds a BaseAdapter over files, records
 * itself in attivo and calls aggiorna, which clears files, runs cerca and notifies the adapter.
 * Subclasses override colore, cerca, copertina and apri to show other folders, as FacciaFragment
 * does. ResponseHandler.update lets code outside the fragment refresh the instance on screen
 * through the static attivo.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;

import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import model.Util;

/**
 * The downloaded issues: the PDFs that DownloadTask writes in archivio/<mese>_<anno>/, each
 * with its _copertina cover. Tapping one opens it in MuPDFActivity, as ScaricaFragment does.
 */
public class SfogliaFragment extends Fragment {

	// Il fragment mostrato, che ResponseHandler aggiorna
	private static SfogliaFragment attivo;
	/**
	 * Filled only by cerca, after aggiorna has cleared it; the adapter reads it by position.
	 */
	protected ArrayList<File> files = new ArrayList<File>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inserzioni_layou, container, false);
		view.findViewById(R.id.view_inserzioni).setBackgroundColor(getActivity().getResources().getColor(colore()));
		GridView grid = (GridView) view.findViewById(R.id.griglia);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled. The cover is decoded from disk each time a cell is bound, and
				// a null cover leaves the image empty.
				if (convertView == null)
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sfoglia_row, parent, false);
				File file = files.get(position);
				File copertina = copertina(file);
				ImageView immagine = (ImageView) convertView.findViewById(R.id.imageview);
				immagine.setImageBitmap(copertina == null ? null : BitmapFactory.decodeFile(copertina.getPath()));
				((TextView) convertView.findViewById(R.id.text_data)).setText(file.getName());
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apri(files.get(position));
			}
		});
		// attivo must be set and adapter built before aggiorna runs, because aggiorna calls
		// notifyDataSetChanged on the adapter.
		attivo = this;
		aggiorna();
		return view;
	}

	protected int colore() {
		return R.color.color_sfoglia;
	}

	/**
	 * The storage root of ScaricaFragment and DownloadTask.
	 */
	static File cartella(Context context, String nome) {
		// The folder depends on whether the card is mounted at call time: the app's external
		// Pictures directory if so, otherwise its internal files directory.
		if (Util.ifSdMounted())
			return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), nome);
		return new File(context.getFilesDir(), nome);
	}

	/**
	 * Fills files with the PDFs found under archivio, sorted by path.
	 */
	protected void cerca() {
		// Walks exactly one level of subfolders; a plain file directly under archivio gives null
		// from listFiles and is skipped.
		File[] numeri = cartella(getActivity(), "archivio").listFiles();
		if (numeri == null)
			return;
		for (File numero : numeri) {
			File[] pdf = numero.listFiles();
			if (pdf != null)
				for (File file : pdf)
					if (file.getName().endsWith(".pdf"))
						files.add(file);
		}
		// File order compares path strings, so archivio/10_2013 sorts before archivio/9_2013.
		Collections.sort(files);
	}

	/**
	 * The cover that DownloadTask saved beside the PDF ("n1.pdf" -> "n1_copertina.jpg"), or null.
	 */
	protected File copertina(File file) {
		String nome = file.getName().replace(".pdf", "_copertina.");
		for (File f : file.getParentFile().listFiles())
			if (f.getName().startsWith(nome))
				return f;
		return null;
	}

	protected void apri(File file) {
		Intent intent = new Intent(getActivity(), MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// The Uri is the bare path, with no file scheme.
		intent.setData(Uri.parse(file.getPath()));
		startActivity(intent);
	}

	void aggiorna() {
		files.clear();
		cerca();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Told by DownloadTask when a download completes: the list shown is read again.
	 */
	public static class ResponseHandler {

		/**
		 * attivo.getActivity() is null once the fragment is detached, and then nothing is
		 * refreshed. Call this on the main thread, since it touches the adapter.
		 */
		public void update() {
			if (attivo != null && attivo.getActivity() != null)
				attivo.aggiorna();
		}
	}

}
