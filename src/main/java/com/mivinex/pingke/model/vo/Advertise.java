/*
 * Plain data holder for one advertisement, with public fields and no behaviour; being
 * Serializable, it can be put into a Bundle or Intent extra.
 */
package com.mivinex.pingke.model.vo;

import java.io.Serializable;

public class Advertise implements Serializable{

	public long aId;
	public String aName;
	public String aContent;
	public int aType;
	public int aOrder;
	public String aImgUrl;
	public String aDownloadUrl;
	public String aThemeId;
	public String aWapUrl;
	public String editTime;
	public String dWapUrl;
	public String dRightTxt;
	public String dDownloadUrl;
	public String dLeftTxt;
	public String dThemeId;
	public int dShowType;
	public String dShowContent;
	public String dBackPic;
	public String dHomeUrl;
}
