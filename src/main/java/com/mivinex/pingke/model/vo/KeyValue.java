/*
 * Mutable pair of a string key and a string value, built empty and then filled.
 */
package com.mivinex.pingke.model.vo;

public class KeyValue {
	public String key;
	public String value;
	
	public KeyValue(){
		
	}
}
