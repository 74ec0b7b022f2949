/*
 * Resolves a phone number to a contact display name. Devices whose OS release string contains
 * "1.6", or whose model contains "mt810", first try the old Contacts.Phones filter and then the
 * SIM phonebook providers. Every other device, and any case where that path finds nothing, goes to
 * ContactsContract.PhoneLookup with the country code removed. The result is null when no source
 * has a name.
 */
package com.mivinex.plugin.call.records;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.util.AppUtil;

public class ContactNameResolver {

	private static final String logTag = ContactNameResolver.class.getName();

	private static String getOsRelease() {

		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * An empty name from the first path counts as a miss, so PhoneLookup is always tried next.
	 */
	public static String resolveName(Context context, String number) {
		
		String strPhoneName = null;
		
		if(getOsRelease().contains("1.6") || Build.MODEL.toLowerCase().contains("mt810")){
			
			strPhoneName = queryNameByNumber(context, number);
		}
		
		if (TextUtils.isEmpty(strPhoneName)) {
			strPhoneName = queryPhoneLookup(context, number);
		}
		
		return strPhoneName;
	}
	
	/**
	 * Returns null for an empty number. Otherwise it takes the name of the first row from the
	 * Contacts.Phones filter, or failing that a name from the SIM providers.
	 */
	private static String queryNameByNumber(Context context, String phoneNumber) {
		
		String strRet = null;
		
		if(!TextUtils.isEmpty(phoneNumber)){
			String projects[] = new String[]{Contacts.Phones.DISPLAY_NAME, Contacts.Phones.NUMBER};	
			
			Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber));
			Cursor c = null;
			try {
				c = context.getContentResolver().query(uri, projects, null, null, null);

				if(c != null) {
					strRet = c.moveToFirst()?c.getString(c.getColumnIndex(Contacts.Phones.DISPLAY_NAME)):null;
				}

			} catch (Exception e) {
				
				e.printStackTrace();	
				
				Logger.warn(logTag, "queryNamebyNumberA, e : " + e.getMessage());
			}finally{
				
				if(c != null) {
					c.close();
				}
			}
			
			// fall back to the contacts stored on the SIM card
			if(TextUtils.isEmpty(strRet)){
				Uri simUri = null;
				String simName = null;
				String[] options = new String[]{
					"content://icc/adn",
					"content://sim/adn",
					"content://icc/fdn",
					"content://sim/fdn"
				};
				
				// All four URIs are always queried. In each one the scan stops at the first exact
				// string match on "number", so a match in a later URI replaces an earlier one,
				// while a URI with no match keeps the earlier name.
				for(int i=0;i<options.length;i++){
					simUri = Uri.parse(options[i]);
					c = context.getContentResolver().query(simUri, null, null,null, null);
					if(c != null && c.moveToFirst()){
						do {
							if(phoneNumber.equals(c.getString(c
									.getColumnIndex("number")))) {
								simName = c.getString(c.getColumnIndex("name"));
								break;
							}
						} while (c.moveToNext());
						
						c.close();
						c = null;
					}
				}
				
				strRet = simName;
			}
		}
	
		return strRet;
	}
	
	private static String queryPhoneLookup(Context context, String phoneNumber) {
	
		String displayName = null;
		if (phoneNumber != null && !phoneNumber.equals("")) {
			// The number is stripped first and then appended to the URI as it is, without
			// Uri.encode, unlike the legacy path.
			phoneNumber = AppUtil.stripCountryCode(phoneNumber);
			
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					phoneNumber);
			Cursor cursor = context.getContentResolver().query(uri, new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			try {
				// Only DISPLAY_NAME is projected, so column 0 is that name, and only the first
				// match is used.
				if (cursor.moveToFirst()) {
					displayName = cursor.getString(0);
				}
			} finally { 
				cursor.close();
			}
		}
	
		return displayName;
	}
}
