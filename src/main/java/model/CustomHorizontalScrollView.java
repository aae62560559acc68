/*
 * Adds no behaviour: both constructors only hand their arguments to HorizontalScrollView.
 */
package model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal row of issues in ScaricaFragment; the fragment drives it through its touch
 * listener, so it adds nothing to HorizontalScrollView.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	
	public CustomHorizontalScrollView(Context context){
		super(context);
	}
	
	/**
	 * The AttributeSet constructor is the one used when the view is inflated from an XML layout.
	 */
	public CustomHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

}
