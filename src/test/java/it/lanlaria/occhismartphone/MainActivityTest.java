/*
 * Starts MainActivity as on a plain launch and checks three things: it opens on
 * InserzioniFragment, the grid holds 12 cells, and five offers land in the offerte table of the
 * static MainActivity.sqlite database, which attendi waits for.
 */
package it.lanlaria.occhismartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fragment.InserzioniFragment;

public class MainActivityTest extends ProvaConServer {

	@Test
	public void avvioMostraInserzioniEMemorizzaOfferte() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InserzioniFragment);
		assertEquals(12, ((GridView) activity.findViewById(R.id.griglia)).getCount());
		attendi(() -> android.database.DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte") == 5);
	}

}
