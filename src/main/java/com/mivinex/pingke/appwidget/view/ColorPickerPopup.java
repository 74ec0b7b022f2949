/*
 * Shows twelve colour swatches in a PopupWindow and reports the tapped swatch as a hex colour
 * string. The constructor inflates the layout once, sends every swatch click to this object's
 * onClick, and builds the window. showBelow then places the window against an anchor. onClick maps
 * the tapped view's id to a colour resource, passes the formatted value to the listener from
 * setListener, and closes the window. The listener is read only when a swatch is tapped, so it may
 * be set before or after showing.
 */
package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prirara.call.R;

public class ColorPickerPopup      
implements View.OnClickListener
{      
	/**
	 * These are held only for wiring the clicks; after the constructor, onClick tells swatches
	 * apart by view id, not by these references.
	 */
	private ImageView redView,yellowView,blueView,orangeView,greenView,purpleView,
	pinkView,skyBlueView,brownView,grayView,whiteView,blackView;
	private LayoutInflater inflater = null;      
	private PopupWindow popupWindow = null;      
	private Context context = null;      
	/**
	 * Cached in the constructor so onClick can resolve colours without going back through the
	 * context.
	 */
	private Resources resources = null;
	/**
	 * Null until setListener is called; a tap then still closes the popup but reports nothing.
	 */
	private OnColorSelectedListener listener;     
	
	public interface OnColorSelectedListener {
		void onColorSelected(View v, String color);
	}
	      
	public ColorPickerPopup(Context context)      
	{      
	    // Fails at once, since the inflater, the resources and the popup window all need a
	    // context.
	    if (context == null)      
	    {      
	        throw new NullPointerException("PopupDropList get a Null Context");      
	    }      
	          
	    this.context = context;      
	          
	    inflater = LayoutInflater.from(context);      
	          
	    // Inflated with no parent, so the popup window becomes its only container.
	    View viewContent = inflater.inflate(R.layout.popup_window, null);      
	    redView = (ImageView) viewContent.findViewById(R.id.iv_color_red);
	    yellowView = (ImageView) viewContent.findViewById(R.id.iv_color_yellow);
	    blueView = (ImageView) viewContent.findViewById(R.id.iv_color_blue);
	    orangeView = (ImageView) viewContent.findViewById(R.id.iv_color_orange);
	    greenView = (ImageView) viewContent.findViewById(R.id.iv_color_green);
	    purpleView = (ImageView) viewContent.findViewById(R.id.iv_color_purple);
	    pinkView = (ImageView) viewContent.findViewById(R.id.iv_color_pink);
	    skyBlueView = (ImageView) viewContent.findViewById(R.id.iv_color_sky_blue);
	    brownView = (ImageView) viewContent.findViewById(R.id.iv_color_brown);
	    grayView = (ImageView) viewContent.findViewById(R.id.iv_color_gray);
	    whiteView = (ImageView) viewContent.findViewById(R.id.iv_color_white);
	    blackView = (ImageView) viewContent.findViewById(R.id.iv_color_black);
	    
	    redView.setOnClickListener(this);      
	    yellowView.setOnClickListener(this);      
	    blueView.setOnClickListener(this);      
	    orangeView.setOnClickListener(this);      
	    greenView.setOnClickListener(this);      
	    purpleView.setOnClickListener(this);      
	    pinkView.setOnClickListener(this);      
	    skyBlueView.setOnClickListener(this);   
	    brownView.setOnClickListener(this);   
	    grayView.setOnClickListener(this);   
	    whiteView.setOnClickListener(this);
	    blackView.setOnClickListener(this);
	    resources = context.getResources();      
	    
	    // WRAP_CONTENT in both directions sizes the window to the inflated swatch layout.
	    popupWindow = new PopupWindow(viewContent,      
	                                  ViewGroup.LayoutParams.WRAP_CONTENT,      
	                                  ViewGroup.LayoutParams.WRAP_CONTENT);  
	    popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.item_white));      
	    // With the background set above, a touch outside the window dismisses it.
	    popupWindow.setOutsideTouchable(true);      
	    popupWindow.update();      
	}      
	    
	public void showBelow(View anchor)      
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The anchor's pixel height plus 40 is multiplied by density and negated, which moves the
        // popup upward from its drop-down spot below the anchor; with density 2 and a 100 px
        // anchor, offsetY is -(2 × 140) = -280 px.
        int offsetY = -(int) (dm.density * (anchor.getHeight() + 40));
		popupWindow.showAsDropDown(anchor,0,offsetY);
	}

	public void setListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override    
	public void onClick(View v)      
	{      
		// The resolved ARGB int is formatted with %x, which prints its two's-complement hex in
		// lower case with no padding: 0xFFAA0000 gives "#ffaa0000", but a zero-alpha 0x0000AA00
		// gives the shorter "#aa00".
		if(v.getId() == R.id.iv_color_red) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_red)));
			}
		} else if(v.getId() == R.id.iv_color_yellow) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_yellow)));
			}
		} else if(v.getId() == R.id.iv_color_blue) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_blue)));
			}
		} else if(v.getId() == R.id.iv_color_orange) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_orange)));
			}
		} else if(v.getId() == R.id.iv_color_green) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_green)));
			}
		} else if(v.getId() == R.id.iv_color_purple) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_purple)));
			}
		} else if(v.getId() == R.id.iv_color_pink) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_pink)));
			}
		} else if(v.getId() == R.id.iv_color_sky_blue) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_sky_blue)));
			}
		} else if(v.getId() == R.id.iv_color_brown) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_brown)));
			}
		} else if(v.getId() == R.id.iv_color_gray) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_gray)));
			}
		} else if(v.getId() == R.id.iv_color_white) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_white)));
			}
		} else if(v.getId() == R.id.iv_color_black) {
			if (listener != null) {
				listener.onColorSelected(v, String.format("#%x", resources.getColor(R.color.item_black)));
			}
		}
		
		// Runs after every click, matched or not, and with or without a listener, so any tap
		// closes the popup.
		popupWindow.dismiss();
	}      
}
