/*
 * Covers screen built on SfogliaFragment's grid: onCreateView starts DownloadCover on the
 * copertine folder, then the base class builds the grid and fills it through cerca. Each file is
 * shown as its own cover, and a tap does nothing.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import service.DownloadCover;

/**
 * The covers screen: each time it opens it downloads the covers into its folder (DownloadCover)
 * and shows the covers found there.
 */
public class FacciaFragment extends SfogliaFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		new DownloadCover(getActivity()).execute(cartella(getActivity(), "copertine").getPath());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int colore() {
		return R.color.color_faccia;
	}

	@Override
	protected void cerca() {
		// A missing folder gives null and leaves the grid empty; the sort orders the covers by
		// path.
		File[] copertine = cartella(getActivity(), "copertine").listFiles();
		if (copertine != null)
			files.addAll(Arrays.asList(copertine));
		Collections.sort(files);
	}

	@Override
	protected File copertina(File file) {
		return file;
	}

	@Override
	protected void apri(File file) {
	}

}
