/*
 * Builds MainActivity under Robolectric's native graphics on a fixed 360x640 dp xhdpi screen and
 * waits until offerte in MainActivity.sqlite has a row before drawing. The decor view is then
 * drawn into a bitmap for the PNG. stampa walks the same tree depth-first, and afterwards walks
 * the side menu frame's children.
 */
package it.lanlaria.occhismartphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not one of the suite's tests): opens MainActivity against the stub server,
 * lets the first loads finish, saves the screen as target/start.png and prints the visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ProvaConServer {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		attendi(() -> android.database.DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte") > 0);
		View schermo = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this relies on setup() having already
		// laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// Quality 100 does not matter for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Server: " + server.getBase() + "\nScreen saved as target/start.png; its texts:");
		stampa(schermo);
		// the side menu, closed in the screenshot
		System.out.println("Side menu:");
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_frame);
		for (int i = 0; i < menu.getChildCount(); i++)
			stampa(menu.getChildAt(i));
	}

	/**
	 * A view that is not VISIBLE hides its whole subtree, and an empty text prints nothing.
	 */
	private static void stampa(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				stampa(((ViewGroup) view).getChildAt(i));
	}

}
