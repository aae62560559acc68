/*
 * Builds a tap toggle from the switch_custom layout that mirrors the shared boolean preference
 * "notifiche". Each tap on the view, its inner layout or its button flips the static flag, commits
 * the new value, and moves the layout's gravity and background to show on or off. init reads the
 * stored value, defaulting to true, and hands it to setFlag. setFlag primes the flag to the
 * opposite value and fires a button click, so onClick itself both draws and saves the state.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import it.lanlaria.occhismartphone.R;

public class Switch extends LinearLayout implements View.OnClickListener {
	
     /**
      * flag is static, so every Switch shares it; button, layout and context belong to each
      * instance.
      */
     private static boolean flag=false;
     private static boolean first=true;
     private Button button;	
	 private LinearLayout layout;	
	 private  Context context;
	 private static SharedPreferences shared;
	 
	
	 
	public Switch(Context context) {
		super(context);
		this.setOnClickListener(this);
		Log.i("create1","switch");
		// context is stored before init because init inflates the layout and reads preferences
		// through it.
		this.context=context;
		shared=PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
		Log.i("create2","switch");
		this.context=context;
		shared=PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}
	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);
		Log.i("create3","switch");
		this.context=context;
		shared=PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}
	
	
	
	public void  init(){
		//Inflate the view from a predefined XML layout
		View v=LayoutInflater.from(context).inflate(R.layout.switch_custom,this,true);
		layout=(LinearLayout) v.findViewById(R.id.contenitore_switch);
		button=(Button) v.findViewById(R.id.button_off);
		button.setOnClickListener(this);
		layout.setOnClickListener(this);
		shared=PreferenceManager.getDefaultSharedPreferences(context);
		this.setFlag(shared.getBoolean("notifiche", true));
	};
	
	
	
	

	
	

	@Override
	public void onClick(View view) {
		
		Log.i("click","layout");
		
		// With no context nothing is toggled or saved, but the clicked view is still asked to lay
		// out again.
		if(context!=null){
		
	   if(!flag){
		  
		  shared.edit().putBoolean("notifiche", true).commit();
		  layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.base02));
		  layout.setGravity(Gravity.RIGHT);
		  flag=true;
	   }
	   else{
		   
		   shared.edit().putBoolean("notifiche", false).commit();
		   layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.base01));
		   layout.setGravity(Gravity.LEFT);
		   flag=false;
	   }
		}
	   
	   view.requestLayout();
	  
	}

	
	/**
	 * Example: setFlag(true) sets flag false, the click takes the !flag branch, commits true,
	 * shows base02 on the right and leaves flag true; false mirrors this. x must not be null,
	 * since it is unboxed.
	 */
	public void setFlag(Boolean x){
		
		
		
		if(x){
			
		flag=false;
		
		button.performClick();
		
		
			
		}else{
			
			flag=true;
			button.performClick();
			
			
			
			
			
		}
	};
	
	

}
