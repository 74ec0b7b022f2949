/*
 * Holds start, end and duration as longs; duration is stored on its own and is not computed from
 * the other two.
 */
package com.mivinex.plugin.call.model.vo;

public class TimeRange {
    public long start;
    public long end;
    public long duration;
}
