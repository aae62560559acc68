/*
 * Builds an event search screen from three filter rows (categories with optional subsections,
 * places, and a single date) and passes the picks to EventiActivity. Tapping a row adds a hidden
 * cell to its container and opens a bottom wheel dialog. When a scroll ends, the cell is filled
 * and shown, and a category with subsections chains into a second wheel that sets the cell's
 * smaller label. The counts, duplicate checks and the category, subsection and place extras look
 * only at visible cells. The option lists come from GetFiltro tasks, started when the view is
 * created while online and again on each connectivity broadcast that reports Wi-Fi or mobile
 * available.
 */
package fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import synonix.GetFiltro;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import it.lanlaria.occhismartphone.EventiActivity;
import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import model.Categoria;
import model.SezioneAgenda;
import model.Util;

import org.joda.time.DateTime;

public class AgendaFragment extends Fragment  implements View.OnClickListener,CalendarDatePickerDialog.OnDateSetListener {
	
	/**
	 * Tag under which the calendar date picker is shown in the support fragment manager.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
	/**
	 * These view references are static and are reassigned on every onCreateView, so they always
	 * point at the most recently created view.
	 */
	public static LinearLayout layout_contenitore_cosa;
	private static LinearLayout layout_contenitore_dove;
	private static LinearLayout layout_contenitore_quando;
	private static Button button_cerca;
	private static LinearLayout layout_cosa;
	private static LinearLayout layout_dove;
	private static LinearLayout layout_quando;
	private static TextView text_cosa;
	private static TextView text_dove;
	private static TextView text_quando;
	/**
	 * Loaded in onCreateView and applied to the row labels, the search button and every text view
	 * built by creaCella.
	 */
	private static Typeface font;
	/**
	 * A single animation instance, shared by every tapped control.
	 */
	private static Animation animation;
	public static Categoria categoria;
	public AlertDialog OptionDialog;
	/**
	 * Place names offered by the place wheel; nothing in this class adds to this list.
	 */
	public ArrayList<String> lista_dove = new ArrayList<String>();
    /**
     * Categories: getCosaSelezionati maps a visible cell's label to a codice through this list,
     * and the whole list is also sent as lista_sezioni.
     */
    public ArrayList<SezioneAgenda> lista_cosa = new ArrayList<SezioneAgenda>();
    public ArrayList<String> lista_dove_selezionati = new ArrayList<String>();
    /**
     * Category name to its subsections. A category present as a key may fill several cells, one
     * per subsection, and opens a second wheel when chosen.
     */
    public HashMap<String,ArrayList<SezioneAgenda>> sottocategorie=new  HashMap<String,ArrayList<SezioneAgenda>>();
    private boolean scrolling = false;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.agenda_layout, container, false);		
		final IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);		
		// A new registration is made on each view creation and released in onDestroyView.
		getActivity().registerReceiver(receiver, mIntentFilter);
		font= Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		layout_contenitore_cosa=(LinearLayout)view.findViewById(R.id.layout_contenitore_cosa);
		layout_contenitore_dove=(LinearLayout)view.findViewById(R.id.layout_contenitore_dove);
		layout_contenitore_quando=(LinearLayout)view.findViewById(R.id.layout_contenitore_quando);

		layout_cosa=(LinearLayout)view.findViewById(R.id.layout_cosa);
		layout_dove=(LinearLayout)view.findViewById(R.id.layout_dove);
		layout_quando=(LinearLayout)view.findViewById(R.id.layout_quando);

		text_cosa=(TextView)view.findViewById(R.id.text_cosa);
		text_dove=(TextView)view.findViewById(R.id.text_dove);
		text_quando=(TextView)view.findViewById(R.id.text_quando);
		button_cerca=(Button)view.findViewById(R.id.button_cerca);

		text_cosa.setTypeface(font);
		text_dove.setTypeface(font);
		text_quando.setTypeface(font);
		button_cerca.setTypeface(font);
		

		// One listener serves all four controls; onClick tells them apart by view id.
		layout_cosa.setOnClickListener(this);
		layout_dove.setOnClickListener(this);
		layout_quando.setOnClickListener(this);
		button_cerca.setOnClickListener(this);

		// Fades from full to half opacity with zero duration, reversing on repeat.
		animation = new AlphaAnimation(1.0f,0.5f) ;
		animation.setDuration(0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.REVERSE);
		// Offline, no request is made here; the receiver starts the same requests once a network
		// becomes available.
		if(Util.isOnline(getActivity())){
        // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread pool
        // executor lets the place and category requests run in parallel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new   GetFiltro(this, getActivity(),Util.API_GET_DOVE_AGENDA,"dove").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			new   GetFiltro(this, getActivity(),Util.API_GET_SEZIONI_AGENDA,"cosa").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else{
        	new   GetFiltro(this, getActivity(),Util.API_GET_SEZIONI_AGENDA,"cosa").execute();
			new   GetFiltro(this, getActivity(),Util.API_GET_DOVE_AGENDA,"dove").execute();
        }
		}
		
		return view;
	}   

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Must stay paired with the registration in onCreateView, because Android throws when
		// unregistering a receiver that is not registered.
		getActivity().unregisterReceiver(receiver);
	}

   
	/**
	 * Handles the search button, the category row, the place row and the date row, in that order
	 * of checks.
	 */
	@Override
	public void onClick(View v) {
	   
		if(v.getId()==R.id.button_cerca){
			button_cerca.startAnimation(animation);
			 Intent intent= new Intent(getActivity(),EventiActivity.class);
			 // Places travel as displayed names, while categories and subsections travel as codice
			 // values looked up in lista_cosa and sottocategorie.
			 intent.putExtra("lista_dove",getDoveSelezionati(layout_contenitore_dove));  
			 intent.putExtra("lista_cosa",getCosaSelezionati(layout_contenitore_cosa));
			 intent.putExtra("lista_sottocategoria",getCosaSelezionatiSotto(layout_contenitore_cosa));
			 intent.putExtra("lista_sezioni",lista_cosa); 
			 // Stays empty when no date cell exists; otherwise it takes the main label of the only
			 // date cell, in the format written by onDateSet.
			 String data ="";
			 if(layout_contenitore_quando.getChildCount()>0){
				LinearLayout Lcella = (LinearLayout) layout_contenitore_quando.getChildAt(0);
				LinearLayout testi= (LinearLayout) Lcella.getChildAt(0);
				TextView text= (TextView)testi.getChildAt(0);
				data=text.getText().toString();
				}
			 intent.putExtra("data",data);  

			 startActivity(intent);
			 getActivity().overridePendingTransition(com.artifex.mupdflib.R.anim.slide_in_right, com.artifex.mupdflib.R.anim.slide_out_left);
		}
		else if(v.getId()==R.id.layout_cosa){
			// Categories with subsections are always offered, since one category can fill several
			// cells with different subsections; the others are offered only if no visible cell
			// already holds them.
			layout_cosa.startAnimation(animation);
			  ArrayList<String> lista = new ArrayList<String>();
		          for(SezioneAgenda sez :lista_cosa){
		        	  if(!sottocategorie.containsKey(sez.getNome())){
		        		  if(ifShow(layout_contenitore_cosa,sez.getNome()))lista.add(sez.getNome());
		        	  }
		        	  else{
		        	  lista.add(sez.getNome());
		        	  }
		          }
			 // Caps visible category cells at three; a tap at the cap opens nothing.
			 if(getNumeroCelle(layout_contenitore_cosa)<3)showPicker(layout_contenitore_cosa,lista);
		}
		else if(v.getId()==R.id.layout_dove){
			layout_dove.startAnimation(animation);
			ArrayList<String> lista = new ArrayList<String>();
	          for(String nome :lista_dove){
	        	
	        	  if(ifShow(layout_contenitore_dove,nome))lista.add(nome);
	        	  
	          }
			// Places are offered only when not already shown, and are capped at three visible
			// cells like categories.
			if(getNumeroCelle(layout_contenitore_dove)<3)showPicker(layout_contenitore_dove,lista);
		}
		else if(v.getId()==R.id.layout_quando){
			layout_quando.startAnimation(animation);
			// Disabled while the picker is set up and re-enabled on every branch below, so the row
			// ends up enabled whichever path runs.
			layout_quando.setEnabled(false);
			// Only one date cell is allowed; removing it with its close icon allows a new pick.
			if(getNumeroCelle(layout_contenitore_quando)<1){
				
				// Above Froyo the calendar picker is used; older releases fall back to the
				// platform DatePickerDialog.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
					FragmentManager fm = getActivity().getSupportFragmentManager();
					DateTime now = DateTime.now();
					CalendarDatePickerDialog cdp=CalendarDatePickerDialog.newInstance(
							AgendaFragment.this,
							now.getYear(),
							now.getMonthOfYear()-1,
							now.getDayOfMonth());
					cdp.show(fm, FRAG_TAG_DATE_PICKER);
					layout_quando.setEnabled(true);
				}
				else{
					// Calendar.MONTH is already zero-based, so it is passed on unchanged.
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog tpd = new DatePickerDialog(getActivity(),
							new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(DatePicker view, int year,int month, int day)
						{
							// month is zero-based: reuse the same formatting as the calendar picker
							AgendaFragment.this.onDateSet(null, year, month, day);
						}
					}, year, month, day);
					tpd.show();
					layout_quando.setEnabled(true);
				}
			}
			else{
				layout_quando.setEnabled(true);
			}
		}
	}
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		// Months arrive zero-based, and only the month is zero-padded, not the day: day 5 with
		// monthOfYear 2 gives 5/03/ followed by the year, and day 12 with monthOfYear 10 gives
		// 12/11/ and the year.
		int mese=monthOfYear+1;
	   if(mese<10) creaCella(layout_contenitore_quando,dayOfMonth + "/0" + mese + "/"+year);
	   else creaCella(layout_contenitore_quando,dayOfMonth + "/" + mese + "/"+year);
		
	}
	/**
	 * Appends one cell to parent and returns its inner text column, whose child 0 is the main
	 * label and child 1 the hidden subsection label. Callers rely on this shape, and the cell
	 * itself is the column's parent.
	 */
	public LinearLayout creaCella(LinearLayout parent,String text_cella){
		float scale = getActivity().getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 2.0, 60dp gives (int)(120 + 0.5) = 120 px.
		int dpAsPixels = (int) (60*scale + 0.5f);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,dpAsPixels);
	    // The same 10dp value is used for the margins (with none at the bottom) and for the
	    // padding on every side.
	    dpAsPixels = (int) (10*scale + 0.5f);
		ll.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, 0);
		LinearLayout cella = new LinearLayout(getActivity());
		cella.setLayoutParams(ll);
		cella.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
		cella.setOrientation(LinearLayout.HORIZONTAL);
		cella.setGravity(Gravity.CENTER_VERTICAL);
		cella.setBackgroundResource(R.drawable.elemento_ricerca_agenda);
	    LinearLayout testi = new LinearLayout(getActivity());	
		testi.setGravity(Gravity.CENTER_VERTICAL);
		testi.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 makes the text column take the width left over after the 30dp close area.
		LinearLayout.LayoutParams ltesto = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
	    testi.setLayoutParams(ltesto);
	    TextView testo = new TextView(getActivity());
	    LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		testo.setLayoutParams(lt);
		testo.setText(text_cella);
		testo.setTextColor(Color.WHITE);
		testo.setTextSize(15);
		testo.setMaxLines(1); 
		testo.setSingleLine();                           
		testo.setEllipsize(TruncateAt.END);
		testo.setTypeface(font);
		testi.addView(testo);
		
		TextView testo2 = new TextView(getActivity());
	    LinearLayout.LayoutParams lt2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		testo2.setLayoutParams(lt2);
		testo2.setText(text_cella);
		testo2.setTextColor(Color.WHITE);
		testo2.setTextSize(12);
		// This placeholder replaces the text set a few lines above, and the label stays hidden
		// until showPicker2 picks a subsection other than TUTTI.
		testo2.setText("Sottosezione");
		testo2.setMaxLines(1); 
		testo2.setSingleLine();                           
		testo2.setEllipsize(TruncateAt.END);
		testo2.setTypeface(font);
		testo2.setVisibility(View.GONE);
		testi.addView(testo2);
		cella.addView(testi);
	
	    dpAsPixels = (int) (30*scale + 0.5f);
	    LinearLayout immagine = new LinearLayout(getActivity());
	    immagine.setLayoutParams(new LinearLayout.LayoutParams(dpAsPixels,LayoutParams.MATCH_PARENT));
	    immagine.setGravity(Gravity.CENTER);
	    dpAsPixels = (int) (15*scale + 0.5f);
	    ImageView close = new ImageView(getActivity());
	    close.setLayoutParams(new LinearLayout.LayoutParams(dpAsPixels,dpAsPixels));
	    close.setImageResource(R.drawable.icon_agenda_delete);
	    immagine.addView(close);	    
	    cella.addView(immagine);
	    parent.addView(cella);
	    // The whole 30dp area, not only the icon, removes the cell when tapped.
	    immagine.setOnClickListener(handleOnClick(cella));
		return testi;
	}
	View.OnClickListener handleOnClick( final LinearLayout cella ) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The parent is looked up at click time, so the same listener works in any
                // container.
                LinearLayout contenitore =(LinearLayout) cella.getParent();
            	 contenitore.removeView(cella);
           }
        };
    }


	/**
	 * Adds an empty cell, hides it, and opens a wheel over lista. The cell appears only after a
	 * scroll ends on an entry other than NESSUNO, so a dismissed dialog leaves a hidden empty cell
	 * that every counter and extra ignores.
	 */
	private void showPicker(LinearLayout contenitore,final ArrayList<String> lista) {
		
		final LinearLayout cellaPI=creaCella(contenitore,"");
		 final TextView  text=(TextView) cellaPI.getChildAt(0);
		 final TextView  text_sotto=(TextView) cellaPI.getChildAt(1);
		 // cellaPI is the text column, so its parent is the cell itself.
		 LinearLayout contenitore_predec = (LinearLayout) cellaPI.getParent();
		 contenitore_predec.setVisibility(View.GONE);

		Object[] o = lista.toArray();
	    // ArrayWheelAdapter takes an array, so the list is copied into a String[].
	    final String [] lista2 = Arrays.copyOf(o, o.length, String[].class);
	    final Dialog dialog=new Dialog(getActivity(),R.style.DialogSlideAnim);
	    dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.piker_custom);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    final WheelView city = (WheelView) dialog.findViewById(R.id.picker);
	    dialog.getWindow().setGravity(Gravity.BOTTOM);
		city.setVisibleItems(5);
		final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), lista2);
	    adapter.setTextSize(25);
	    city.setViewAdapter(adapter);
	    
		city.addScrollingListener(new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	            scrolling = true;
	        }
	        public void onScrollingFinished(WheelView wheel) {
	            scrolling = false;
	            // Resting on NESSUNO hides the cell again, which drops it from the counts and from
	            // the search extras.
	            if(adapter.getItemText(city.getCurrentItem()).toString().equals("NESSUNO")){
	            	LinearLayout contenitore_predec = (LinearLayout) cellaPI.getParent();
	           	 	contenitore_predec.setVisibility(View.GONE);
	            }
	            else{
	            	LinearLayout contenitore_predec = (LinearLayout) cellaPI.getParent();
	        	 	contenitore_predec.setVisibility(View.VISIBLE);
	        	 	// Every scroll end overwrites the label, so the item the wheel last rests on
	        	 	// wins.
	        	 	text.setText(adapter.getItemText(city.getCurrentItem()).toString());
					String cat=adapter.getItemText(city.getCurrentItem()).toString();
						// A category with subsections closes this wheel and opens a second one.
						// That wheel leaves out any subsection already shown in a visible cell.
						if(sottocategorie.containsKey(cat)){
							ArrayList<SezioneAgenda> lista_sotto=sottocategorie.get(cat);
							Log.i("size",lista_sotto.size()+" ");
							ArrayList<String> lista = new ArrayList<String>();
							for(SezioneAgenda sez :lista_sotto){ 
								Log.i(adapter.getItemText(city.getCurrentItem()).toString(), sez.getNome());
		        	     if(ifShow2(layout_contenitore_cosa,sez.getNome())) lista.add(sez.getNome());
						}
							// At this point the cell is already visible and labelled with cat, so
							// TUTTI is offered only when no other visible cell holds the same
							// category.
							if(ifTuttiShow(cat))lista.add(0, "TUTTI");
							showPicker2(text_sotto,lista);
							dialog.cancel();
						}
						else{
							// A category without subsections keeps the smaller label hidden.
							text_sotto.setVisibility(View.GONE);
						}
	            }
	            
	        }
	    });
		
		// An empty list shows a toast instead of the dialog, and the hidden cell added above stays
		// in the container.
		if(lista.size()>0){ 
		dialog.show();
		 }
		else{
			Toast.makeText(getActivity(), "errore di rete", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Second wheel for subsections; it writes only the cell's second label, which
	 * getCosaSelezionatiSotto and ifShow2 read later.
	 */
	private void showPicker2(final TextView text,final ArrayList<String> lista) {
		

		Object[] o = lista.toArray();
	    final String [] lista2 = Arrays.copyOf(o, o.length, String[].class);
	    final Dialog dialog=new Dialog(getActivity(),R.style.DialogSlideAnim);
	    dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.piker_custom);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    final WheelView city = (WheelView) dialog.findViewById(R.id.picker);
	    dialog.getWindow().setGravity(Gravity.BOTTOM);
		city.setVisibleItems(5);
		final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), lista2);
	    adapter.setTextSize(25);
	    city.setViewAdapter(adapter);
	    
		city.addScrollingListener(new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	            scrolling = true;
	        }
	        public void onScrollingFinished(WheelView wheel) {
	            scrolling = false;
	            // "TUTTI" hides the subsection label and replaces the subsection picked before, so
	            // the row stands for the whole category.
	            if(adapter.getItemText(city.getCurrentItem()).toString().equals("TUTTI")){
	            
	           	 	text.setVisibility(View.GONE);
	           	 	text.setText("TUTTI");
	            }
	            else{
	        	 	text.setVisibility(View.VISIBLE);
	        	 	text.setText(adapter.getItemText(city.getCurrentItem()).toString());	
	            }
	            
	        }
	    });
		
		
		dialog.show();

	}
	

	//restituisce array con tutti i selezionati
	private ArrayList<String> getDoveSelezionati(LinearLayout contenitore){
		// Hidden placeholder cells are skipped, and names are returned exactly as displayed.
		ArrayList<String> lista=new ArrayList<String>();
		int count=contenitore.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout cella=(LinearLayout) contenitore.getChildAt(i);
			if(cella.getVisibility()==View.VISIBLE){
			LinearLayout testi= (LinearLayout) cella.getChildAt(0);
			TextView text= (TextView)testi.getChildAt(0);
			lista.add(text.getText().toString());
		  }
		}
		return lista;
	}
	/**
	 * Maps each visible cell's label to the codice of every lista_cosa entry with that name. A
	 * category picked in two cells adds its code twice, and a label with no match adds nothing.
	 */
	private ArrayList<String> getCosaSelezionati(LinearLayout contenitore){
		ArrayList<String> lista=new ArrayList<String>();
		int count=contenitore.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout Lcella=(LinearLayout) contenitore.getChildAt(i);
			if(Lcella.getVisibility()==View.VISIBLE){
				LinearLayout testi= (LinearLayout) Lcella.getChildAt(0);
				TextView text= (TextView)testi.getChildAt(0);
				for(SezioneAgenda sez:lista_cosa){
					if(sez.getNome().equals(text.getText().toString())){
						lista.add(sez.getCodice());
					}
				}
		  }
		}
		return lista;
	}
	/**
	 * For visible cells whose category has subsections, adds the codice of the subsection named by
	 * the second label. A TUTTI or placeholder label matches no subsection unless one bears that
	 * name, so that cell then contributes no subsection code.
	 */
	private ArrayList<String> getCosaSelezionatiSotto(LinearLayout contenitore){
		ArrayList<String> lista=new ArrayList<String>();
		int count=contenitore.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout Lcella=(LinearLayout) contenitore.getChildAt(i);
			if(Lcella.getVisibility()==View.VISIBLE){
				LinearLayout testi= (LinearLayout) Lcella.getChildAt(0);
				TextView text1= (TextView)testi.getChildAt(0);
				TextView text2= (TextView)testi.getChildAt(1);
				if(sottocategorie.containsKey(text1.getText().toString())){
				
			  for(SezioneAgenda sez: sottocategorie.get(text1.getText().toString())){
				  if(sez.getNome().equals(text2.getText().toString())){
					  lista.add(sez.getCodice());
				  }
			    }
		  }
		  }
		}
		return lista;
	}
	/**
	 * Counts visible cells only; onClick uses this count to cap categories and places at three and
	 * dates at one.
	 */
	private int getNumeroCelle(LinearLayout contenitore){
		int num=0;
		int count=contenitore.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout cella=(LinearLayout) contenitore.getChildAt(i);
			if(cella.getVisibility()==View.VISIBLE){
				num=num+1;
		  }
		}
		return num;
	}
	/**
	 * True when no visible cell's main label equals nome; the first match ends the scan.
	 */
	private boolean ifShow(LinearLayout layout,String nome ){
		boolean result=true;
		int count=layout.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout cella=(LinearLayout) layout.getChildAt(i);
			if(cella.getVisibility()==View.VISIBLE){
			LinearLayout testi= (LinearLayout) cella.getChildAt(0);
			TextView text= (TextView)testi.getChildAt(0);
			if(nome.equals(text.getText().toString())){
				result=false;
				break;
			}
		  }
		}
		return result;
	}
	/**
	 * Same check on the subsection label, child 1, across all visible cells whatever their
	 * category.
	 */
	private boolean ifShow2(LinearLayout layout,String nome ){
		boolean result=true;
		int count=layout.getChildCount();
		for(int i=0;i<count;i++){
			LinearLayout cella=(LinearLayout) layout.getChildAt(i);
			if(cella.getVisibility()==View.VISIBLE){
			LinearLayout testi= (LinearLayout) cella.getChildAt(0);
			TextView text= (TextView)testi.getChildAt(1);
			if(nome.equals(text.getText().toString())){
				result=false;
				break;
			}
		  }
		}
		return result;
	}
	/**
	 * Returns false once a second visible cell whose main label equals nome is found. For example,
	 * with one earlier cell of that category plus the new cell, num reaches 1 on the first match
	 * and the second match returns false.
	 */
	private boolean ifTuttiShow(String nome ){
		boolean result=true;
		int count=layout_contenitore_cosa.getChildCount();
		int num=0;
		for(int i=0;i<count;i++){
			LinearLayout cella=(LinearLayout) layout_contenitore_cosa.getChildAt(i);
			if(cella.getVisibility()==View.VISIBLE){
			LinearLayout testi= (LinearLayout) cella.getChildAt(0);
			TextView text= (TextView)testi.getChildAt(0);
			if(nome.equals(text.getText().toString())){
				if(num>0){
					result=false;
					break;
				}
				num=num+1;
			}
			
		  }
		}
		return result;
	}
	/**
	 * Created once per fragment instance and registered again with each new view.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // Both lists are fetched again on every connectivity broadcast where Wi-Fi or mobile
	        // is available.
	        // A device without a mobile radio has no mobile network info.
	        if(wifi.isAvailable() || (mobile!=null && mobile.isAvailable())){
	        	if(AgendaFragment.this!=null){
	        	Log.i("Netowk Available Agenda", "*******");
	        	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					// Repeats the two requests from onCreateView, tagged dove and cosa, using the
					// activity the fragment holds at broadcast time.
					new   GetFiltro(AgendaFragment.this, getActivity(),Util.API_GET_DOVE_AGENDA,"dove").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					new   GetFiltro(AgendaFragment.this, getActivity(),Util.API_GET_SEZIONI_AGENDA,"cosa").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	              }
	              else{
	            	new   GetFiltro(AgendaFragment.this, getActivity(),Util.API_GET_SEZIONI_AGENDA,"cosa").execute();
					new   GetFiltro(AgendaFragment.this, getActivity(),Util.API_GET_DOVE_AGENDA,"dove").execute();
	            }
		}
	          }
	  }   
	};


}
