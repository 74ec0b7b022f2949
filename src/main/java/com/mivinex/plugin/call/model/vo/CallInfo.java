/*
 * Plain holder filled by CallService and passed to CallShowManager.showWindow; every text field
 * starts as "" so the view need not test for null.
 */
package com.mivinex.plugin.call.model.vo;

/**
 * What the call-show view displays for one call: the other party's number, name, place, picture
 * and sign, the extra link, and whether the call is still ringing (incoming, not answered).
 */
public class CallInfo {
    public String phoneNumber = "";
    public String contactName = "";
    public String location = "";
    public String sign = "";
    /**
     * Unlike the other fields this one starts as null, which marks that no picture file is stored
     * for the number.
     */
    public String picturePath = null;
    public String pictureId = "";
    public String extraUrl = "";
    public String extraPhone = "";
    public boolean ringing = false;
    /**
     * Left false for the calls that CallService shows.
     */
    public boolean preview = false;

    @Override
    public String toString() {
        return "CallInfo [phoneNumber=" + phoneNumber + ", contactName=" + contactName + ", location=" + location
                + ", sign=" + sign + ", picturePath=" + picturePath + ", pictureId=" + pictureId + ", extraUrl="
                + extraUrl + ", extraPhone=" + extraPhone + ", ringing=" + ringing + ", preview=" + preview + "]";
    }
}
