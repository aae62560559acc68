/*
 * Checks rules that Util and DownloadTask keep, run against the stub server. Util.distance is in
 * metres. getNumByMese counts down from 12 for Gennaio to 1 for dicembre, whatever the case.
 * ifShowNotificaScade answers true once per code while appending the code to offerte_scadute.
 * Downloads go through avvia: it builds a Numero pointing at the server's files, sets a true flag
 * keyed by the file's path, and starts DownloadTask on a cell that is not clickable. A failed
 * download has to clear that flag, and the task's end shows as the cell becoming clickable again.
 */
package it.lanlaria.occhismartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fragment.SfogliaFragment;
import model.Numero;
import model.Util;
import service.DownloadTask;

/**
 * Rules the screens and services rest on: Util's distance, month numbers and expiry record; DownloadTask's failure.
 */
public class RegoleTest extends ProvaConServer {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final String cartella = context.getFilesDir() + "/archivio/Gennaio_2025/";

	@Test
	public void distanzaEMesi() {
		// One degree of latitude along a meridian gives 111120 m, which is 60 × 1852.
		assertEquals(111120, Util.distance(45, 11, 46, 11), 0.01);
		assertEquals(0, Util.distance(45.7662, 11.7334, 45.7662, 11.7334), 0);
		String[] mesi = {"Gennaio", "febbraio", "MARZO", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto", "Settembre",
				"Ottobre", "Novembre", "dicembre"};
		for (int i = 0; i < 12; i++)
			assertEquals(12 - i, Util.getNumByMese(mesi[i]));
		// Any string other than an exact month name, as here with a year added, gives 0.
		assertEquals(0, Util.getNumByMese("Gennaio 2025"));
	}

	@Test
	public void scadenzaNotificataUnaVoltaPerCodice() {
		assertTrue(Util.ifShowNotificaScade(context, "12"));
		assertFalse(Util.ifShowNotificaScade(context, "12"));
		assertTrue(Util.ifShowNotificaScade(context, "2"));
		assertFalse(Util.ifShowNotificaScade(context, "2"));
		// Codes are appended as "code;" in call order. "2" still counts as new after "12", so
		// matching is by whole code and not by substring.
		assertEquals("12;2;", prefs.getString("offerte_scadute", null));
	}

	@Test
	public void scaricamentoFallitoTogliePreferenzaEFileSenzaGuastareIlSeguente() {
		File fallito = scarica("manca.pdf");
		assertFalse(fallito.exists());
		assertFalse(prefs.getBoolean(fallito.getPath(), true));
		File riuscito = scarica("e1.pdf");
		// More than 1024 bytes is taken as the sign that the real file arrived, not an error body.
		assertTrue(riuscito.length() > 1024);
		assertTrue(new File(riuscito.getParent(), "Gennaio_2025_e1_copertina.png").exists());
		// sent with no Content-Length (chunked), the whole issue is kept all the same
		assertEquals(riuscito.length(), scarica("e1.pdf?a_blocchi").length());
	}

	@Test
	public void dueScaricamentiInCodaTengonoCiascunoIlProprioNumero() throws InterruptedException {
		ProgressWheel ruota = new ProgressWheel(context, null);
		ImageView primo = avvia("manca.pdf", ruota), secondo = avvia("e1.pdf", ruota);
		// the second task starts before the first one's onPostExecute runs on the main looper
		for (int i = 0; i < 500 && !new File(cartella, "Gennaio_2025_e1_copertina.png").exists(); i++)
			Thread.sleep(20);
		attendi(() -> primo.isClickable() && secondo.isClickable());
		ruota.getVisibility(); // the tasks hold it weakly
		assertFalse(prefs.getBoolean(cartella + "Gennaio_2025_manca.pdf", true));
		assertTrue(new File(cartella, "Gennaio_2025_e1.pdf").length() > 1024);
	}

	/** Downloads the way ScaricaFragment's cell does and waits until the task gives the cell back. */
	private File scarica(String pdf) {
		ProgressWheel ruota = new ProgressWheel(context, null);
		attendi(avvia(pdf, ruota)::isClickable);
		ruota.getVisibility(); // the task holds it weakly
		// Splitting on "?" drops any query, so "e1.pdf?a_blocchi" maps to the same file as
		// "e1.pdf".
		return new File(cartella + "Gennaio_2025_" + pdf.split("\\?")[0]);
	}

	/** Starts the download of pdf (with any query) and answers its cell, clickable again at the end. */
	private ImageView avvia(String pdf, ProgressWheel ruota) {
		Numero numero = new Numero();
		numero.setImageUrl(server.getBase() + "/files/e1.png");
		numero.setFileUrl(server.getBase() + "/files/" + pdf);
		numero.setNomeFile("Gennaio_2025_" + pdf.split("\\?")[0]);
		numero.setPath(cartella);
		numero.setIdNotifica(7);
		// The flag starts as true so that the failure path can be seen turning it to false.
		prefs.edit().putBoolean(numero.getPath() + numero.getNomeFile(), true).commit();
		ImageView cella = new ImageView(context);
		// The cell starts out not clickable, since the waits here treat clickable as the sign that
		// the task has finished.
		cella.setClickable(false);
		new DownloadTask(context, ruota, new SfogliaFragment.ResponseHandler(), cella).execute(numero);
		return cella;
	}

}
