/*
 * Public mutable pair of a string key and a string value, both initially null.
 */
package com.mivinex.plugin.call.model.vo;

public class KeyValue {

  public String key;
  public String value;

}
