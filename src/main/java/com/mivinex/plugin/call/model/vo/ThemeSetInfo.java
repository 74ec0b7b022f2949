/*
 * Plain serializable record; saved lists are read back by Java serialization.
 */
package com.mivinex.plugin.call.model.vo;

import java.io.Serializable;

/**
 * One applied theme: its slot (style/use, use1, use2), tag, unpacked folder and the name of its
 * .jar entry. A list of them is serialized to style/theme_list.dat.
 */
public class ThemeSetInfo implements Serializable {
    /**
     * Fixed so that saved theme lists still read after compatible changes; changing it, or a
     * field's type, makes existing lists unreadable.
     */
    private static final long serialVersionUID = 1L;

    public int themeIndex;
    public String themeTag;
    public String themePath;
    public String themeName;

    @Override
    public String toString() {
        return "ThemeSetInfo [themeIndex=" + themeIndex + ", themeTag=" + themeTag + ", themePath=" + themePath
                + ", themeName=" + themeName + "]";
    }
}
