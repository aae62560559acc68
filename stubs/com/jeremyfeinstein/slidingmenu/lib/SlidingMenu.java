// Stands in for Jeremy Feinstein's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), not served
// by any registry: the same calls handed on to support-v4's DrawerLayout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The side menu is the drawer's left child. isMenuShowing answers at once after toggle or
 * showContent, and follows the user's swipes when the drawer settles.
 */
public class SlidingMenu {

	private final DrawerLayout drawer;
	private final View menu;
	private boolean showing = false;

	/**
	 * Takes the DrawerLayout and menu view, where the library's SlidingMenu is itself a view built
	 * from a Context.
	 */
	public SlidingMenu(DrawerLayout drawer, View menu) {
		this.drawer = drawer;
		this.menu = menu;
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View view) {
				showing = true;
			}

			@Override
			public void onDrawerClosed(View view) {
				showing = false;
			}
		});
	}

	/** Opens the menu when closed, closes it when open. */
	public void toggle() {
		if (showing)
			showContent();
		else {
			showing = true;
			drawer.openDrawer(menu);
		}
	}

	/** Closes the menu, showing the content. */
	public void showContent() {
		showing = false;
		drawer.closeDrawer(menu);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** false keeps the menu closed and stops the swipe that opens it. */
	public void setSlidingEnabled(boolean enabled) {
		drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		if (!enabled)
			showing = false;
	}
}
