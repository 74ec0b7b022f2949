package com.mivinex.pingke.model.vo;

import com.mivinex.pingke.appwidget.view.style.WidgetStyle;

public class WidgetItem {

    public int position;
       
    public WidgetStyle style;
       
    public boolean selected;
       
    public String label;
       
    public WidgetItem(int position, WidgetStyle style,boolean selected,String label) {
           this.position = position;
           this.style= style;
           this.selected=selected;
           this.label = label;
    }

}
