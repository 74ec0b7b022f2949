/*
 * Per-item display record for a call-show result. It holds an image id and URL, text, a version,
 * an md5 string, an extra URL, an extra phone and a phone number. Every field starts null and is
 * read and written through plain accessors, and toString prints all eight for logging.
 */
package com.mivinex.plugin.call.model.vo;

public class CallShowDataInfo {
    private String imgId;
    private String imgUrl;
    private String txt;
    private String version;
    private String md5;
    /**
     * 附加url
     */
    private String extraUrl;
    /**
     * 附加电话
     */
    private String extraPhone;

    public String getPhone() {
        return phone;
    }

    /**
     * The field is declared after its getter; field order has no effect in Java, so getPhone still
     * returns this field.
     */
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public String getExtraPhone() {
        return extraPhone;
    }

    public void setExtraPhone(String extraPhone) {
        this.extraPhone = extraPhone;
    }

    public String getMd5() {
        return md5;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTxt() {
        return txt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // md5 is printed under the label MD5, while the other labels keep the field names as
        // written.
        return "CallShowDataInfo [imgId=" + imgId + ", imgUrl=" + imgUrl + ", txt=" + txt + ", version=" + version + ", MD5=" + md5 + ", extraUrl=" + extraUrl + ", extraPhone="
                + extraPhone + ", phone=" + phone + "]";
    }
}
