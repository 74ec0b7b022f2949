/*
 * Public holder pairing a long time with an image path, hash and name.
 */
package com.mivinex.plugin.call.model.vo;

public class ImageRecord {

    public long time;
    public String path;
    public String hash;
    public String name;

}
