/*
 * Flat public holder for parsed request fields, including an app package, a longitude and
 * latitude, and four integer cell fields.
 */
package com.mivinex.plugin.call.model.vo;

public class RequestParseInfo {
	public String uk;
	public int ukt;
	public String oph;
	public String ver;
	public String res;
	public String imgId;
	public String txt;
	public String imgPath;
	public String mId;
	public String imgUrl;
	public String appPack; // app包名
	public double longitude; // 经度
	public double latitude; // 纬度

	/**
	 * Numeric fields default to 0, so an unset location reads as longitude 0.0 and latitude 0.0.
	 */
	public int mcc;
	public int mnc;
	public int lac;
	public int cid;
	
	@Override
	public String toString() {
		// Lists every field in declaration order for logging.
		return "RequestParseInfo [uk=" + uk
				+ ", ukt=" + ukt
				+ ", oph=" + oph
				+ ", ver=" + ver
				+ ", res=" + res
				+ ", imgId=" + imgId
				+ ", txt=" + txt
				+ ", imgPath=" + imgPath
				+ ", mId=" + mId
				+ ", imgUrl=" + imgUrl
				+ ", appPack=" + appPack
				+ ", longitude=" + longitude
				+ ", latitude=" + latitude
				+ ", mcc=" + mcc
				+ ", mnc=" + mnc
				+ ", lac=" + lac
				+ ", cid=" + cid
				+ "]";
	}

}
