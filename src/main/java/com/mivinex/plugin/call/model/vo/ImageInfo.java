/*
 * Image data in which four string fields start empty and imgPath starts null, so only imgPath
 * needs a null check until a field is reassigned.
 */
package com.mivinex.plugin.call.model.vo;

public class ImageInfo {
    public String sign          = "";
    public String extraUrl      = "";
    public String extraPhone    = "";
    public String imgPath       = null;
    public String pid           = "";

    @Override
    public String toString() {
        return "ImageInfo [sign=" + sign + ", extraPhone=" + extraPhone + ", extraURL=" + extraUrl + ", imgPath=" + imgPath + ", pid=" + pid + "]";
    }
}
