/*
 * Plain user-profile record with public fields and no checks; toString lists every field by name.
 */
package com.mivinex.pingke.model.vo;

public class Person {
	public String pictureUrl, pid, gender, constellation, signContent, favoriteColor, utel;
	public long pkid, signId, mid;
	public long goldCoin, uCharisma, birthday;
	public int verCode, styleCount, callCount;

	/**
	 * Built by plain concatenation, so null string fields print as "null", and the fields appear
	 * in a different order from their declarations.
	 */
	@Override
	public String toString() {
		return "Person [pictureUrl=" + pictureUrl + ", pid=" + pid + ", pkid=" + pkid + ", signId=" + signId + ", mid=" + mid + ", utel=" + utel + ", goldCoin=" + goldCoin + ", uCharisma="
				+ uCharisma + ", styleCount=" + styleCount + ", callCount=" + callCount + ", gender=" + gender + ", birthday=" + birthday + ", constellation=" + constellation + ", signContent="
				+ signContent + ", favoriteColor=" + favoriteColor + ", verCode=" + verCode + "]";
	}
	
}
