/*
 * Photo pager. setListBitmap loads the pages and the indicator. onTouchEvent follows a swipe from
 * ACTION_DOWN to ACTION_UP; a long enough swipe sets bFlipping and bFlipRight and calls
 * FlipAnimationStep, which moves mIndex and redraws. onDraw paints only the current page.
 * setListBitmap must run before the first touch, since onTouchEvent and aggiornaIndicator use
 * scroll and indicator.
 */
package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

/**
 * The photo pages of the detail screens: shows page mIndex scaled to fit; a horizontal swipe turns
 * to the next page (swipe left) or the previous one (swipe right). No curl is drawn. The indicator
 * gets one dot per page, filled for the page shown.
 */
public class PageCurlView extends View {
	
	public int mIndex;
	//nessun tocco mentre le pagine si caricano
	public boolean bBlockTouchInput;
	//nessun tocco quando lo schermo è più basso dell'immagine
	public boolean bloccoTotale;
	//girata chiesta a FlipAnimationStep: bFlipRight avanti, altrimenti indietro
	public boolean bFlipping;
	public boolean bFlipRight;
	
	private ArrayList<Bitmap> pagine = new ArrayList<Bitmap>();
	private ScrollView scroll;
	private LinearLayout indicator;
	private float xInizio, yInizio;
	private final RectF area = new RectF();
	
	
	public PageCurlView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Shows a copy of pagine from the first page; scroll is kept from stealing a horizontal swipe.
	 */
	public void setListBitmap(ArrayList<Bitmap> pagine, ScrollView scroll, LinearLayout indicator){
		// A copy is stored, so later changes to the caller's list do not change the pages shown.
		this.pagine = new ArrayList<Bitmap>(pagine);
		this.scroll = scroll;
		this.indicator = indicator;
		mIndex = 0;
		aggiornaIndicator();
		invalidate();
	}
	
	/**
	 * Makes the flip asked with bFlipping, within the pages, and clears bFlipping.
	 */
	public void FlipAnimationStep(){
		if(!bFlipping) return;
		bFlipping = false;
		// A flip past either end leaves mIndex as it was, with bFlipping still cleared.
		int nuovo = bFlipRight ? mIndex+1 : mIndex-1;
		if(nuovo >= 0 && nuovo < pagine.size()){
			mIndex = nuovo;
			aggiornaIndicator();
			invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false hands the gesture to the parent instead.
		if(bBlockTouchInput || bloccoTotale) return false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			xInizio = event.getX();
			yInizio = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the move is more horizontal than vertical, the ScrollView stops taking the
			// gesture, so the swipe reaches ACTION_UP here.
			if(Math.abs(event.getX()-xInizio) > Math.abs(event.getY()-yInizio))
				scroll.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX()-xInizio;
			// The threshold is 40 dp: at density 2 a swipe needs more than 80 px. A leftward swipe
			// gives dx < 0 and turns forward.
			if(Math.abs(dx) > 40*getResources().getDisplayMetrics().density){
				bFlipping = true;
				bFlipRight = dx < 0;
				FlipAnimationStep();
			}
			scroll.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			scroll.requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// Guards against an empty list, in which case nothing is drawn.
		if(mIndex >= pagine.size()) return;
		Bitmap pagina = pagine.get(mIndex);
		// Fits by the smaller ratio and centres: an 800 x 1200 page in a 1080 x 1600 view gives
		// scale min(1.35, 1.333) = 1.333, so the page is drawn at 1067 x 1600 with about 6.7 px on
		// each side.
		float scala = Math.min((float)getWidth()/pagina.getWidth(), (float)getHeight()/pagina.getHeight());
		float w = pagina.getWidth()*scala, h = pagina.getHeight()*scala;
		area.set((getWidth()-w)/2, (getHeight()-h)/2, (getWidth()+w)/2, (getHeight()+h)/2);
		canvas.drawBitmap(pagina, null, area, null);
	}
	
	/**
	 * One 15 x 15 px dot per page (made here when the count differs), filled for mIndex.
	 */
	private void aggiornaIndicator(){
		// Dots are rebuilt only when the page count changes; otherwise only their images are
		// updated.
		if(indicator.getChildCount() != pagine.size()){
			indicator.removeAllViews();
			for(int i=0; i<pagine.size(); i++){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.leftMargin = 2;
				params.rightMargin = 2;
				indicator.addView(new ImageView(getContext()), params);
			}
		}
		for(int i=0; i<indicator.getChildCount(); i++){
			((ImageView)indicator.getChildAt(i)).setImageResource(i==mIndex ? R.drawable.pallino_pieno : R.drawable.pallino_vuoto);
		}
	}

}
