/*
 * Pairs an app id with a float priority; AddOrderTask stores the priority in CallSettings and
 * passes the id on.
 */
package com.mivinex.plugin.call.model.vo;

public class ShowPriorityInfo {
    public String appId;
    public float appPriority; // 优先级
    
    @Override
	public String toString() {
		return "ShowPriorityInfo [appId=" + appId + ", appPriority=" + appPriority + "]";
	}

}
