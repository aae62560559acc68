/*
 * Settings section: onCreateView only inflates impostazioni_layout, so the notification switch's
 * behaviour comes entirely from the views that layout declares.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.lanlaria.occhismartphone.R;

/**
 * Settings: the notifications switch (model.Switch keeps the "notifiche" preference).
 */
public class ImpostazioniFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.impostazioni_layout, container, false);
	}

}
