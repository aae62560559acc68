/*
 * Saves and restores the signed-in user through the app's default SharedPreferences, so the user
 * outlives the activity and the process: getCacheUser rebuilds a UserFacebook from the two stored
 * strings, and setCacheUser writes or removes both.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the signed-in user in the default SharedPreferences ("fb_id", "fb_name").
 */
public class UserCache {
	
	/**
	 * The stored user, or null when nobody is signed in.
	 */
	public UserFacebook getCacheUser(Context context){
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the presence of fb_id decides whether a user exists, so a stored id with no name
		// still gives a user whose name is null.
		if(!shared.contains("fb_id")) return null;
		UserFacebook user = new UserFacebook();
		user.setFbId(shared.getString("fb_id", null));
		user.setName(shared.getString("fb_name", null));
		return user;
	}
	
	/**
	 * Stores the user; null forgets the stored one.
	 */
	public void setCacheUser(Context context, UserFacebook user){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if(user == null){
			editor.remove("fb_id").remove("fb_name");
		}
		else{
			editor.putString("fb_id", user.getFbId()).putString("fb_name", user.getName());
		}
		// commit writes synchronously, so a getCacheUser right after already sees the change.
		editor.commit();
	}

}
