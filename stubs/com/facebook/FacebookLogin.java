// Stands in for the Facebook sign-in (com.facebook SDK), a sign-in service not served here: a plain
// dialog asking for a name.
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import model.UserFacebook;

public final class FacebookLogin {

	public interface Callback {
		void onUser(UserFacebook user);
	}

	private FacebookLogin() {
	}

	/** OK with a name gives a user with an id made from the name; an empty name or Annulla gives null. */
	public static void login(Activity activity, final Callback callback) {
		final EditText nome = new EditText(activity);
		nome.setHint("Nome");
		new AlertDialog.Builder(activity).setTitle("Accedi").setView(nome)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nome.getText().toString().trim();
						if (name.length() == 0) {
							callback.onUser(null);
							return;
						}
						UserFacebook user = new UserFacebook();
						// The id is built from the typed name, whereas a real Facebook sign-in
						// returns the account's id from Facebook.
						user.setFbId("fb-" + name.toLowerCase().replaceAll("\\W+", "-"));
						user.setName(name);
						callback.onUser(user);
					}
				}).setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onUser(null);
					}
				}).show();
	}
}
