/*
 * Serializable description of one downloadable style: its picture, zip and preview URLs, purchase
 * and pricing values, charisma thresholds, download progress, and the zip's size and md5.
 */
package com.mivinex.pingke.model.vo;

import java.io.Serializable;

public class StyleDetail implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3191400951179988514L;
	public String serverId;
	public String pictureUrl;
	public String title;
	public String zipUrl;
	public int optType;
	public int buyType;
	public int type;
	public int level;
	public long price;
	public int status;
	public int freeTime;
	public long minCharisma;// 最低魅力值
	public long rewardCharisma;
	public long dcount;
	public long expiredTime; // 到期时间
	public long buyTime; // 购买时间
	public String previewUrl; // 预览图
	public long Percent; // 下载百分比
	public boolean isDownload;
	public int themeZipSize; // 主题压缩包文件大小
	public String themeMd5Code;//主题md5值

	/**
	 * Concatenates every field in declaration order, so null strings appear as "null" and Percent
	 * keeps its upper-case name.
	 */
	@Override
	public String toString() {
		return "StyleDetail [serverId=" + serverId + ", pictureUrl=" + pictureUrl + ", title=" + title + ", zipUrl=" + zipUrl + ", optType=" + optType + ", buyType=" + buyType + ", type="
				+ type + ", level=" + level + ", price=" + price + ", status=" + status + ", freeTime=" + freeTime + ", minCharisma=" + minCharisma + ", rewardCharisma=" + rewardCharisma
				+ ", dcount=" + dcount + ", expiredTime=" + expiredTime + ", buyTime=" + buyTime + ", previewUrl=" + previewUrl + ", Percent=" + Percent + ", isDownload=" + isDownload
				+ ", themeZipSize=" + themeZipSize + ", themeMd5Code=" + themeMd5Code + "]";
	}
}
