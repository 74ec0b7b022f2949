/*
 * Plain holder for one app entry: package name, label, icon path and an int sort order.
 */
package com.mivinex.plugin.call.model.vo;

public class AppEntry {
    public String  packageName;
    public String  label;
    public String  iconPath;
    
    public int sortOrder;
}
