/*
 * Holds one selectable entry: its position, an ImageFilter style, a selected flag and a display
 * label.
 */
package com.mivinex.pingke.model.vo;

import com.mivinex.pingke.appwidget.view.filter.ImageFilter;

public class WidgetItem {

    public int position;
       
    public ImageFilter style;
       
    public boolean selected;
       
    public String label;
       
    /**
     * Stores each argument as given without checks, so a null style or label is kept.
     */
    public WidgetItem(int position, ImageFilter style,boolean selected,String label) {
           this.position = position;
           this.style= style;
           this.selected=selected;
           this.label = label;
    }

}
