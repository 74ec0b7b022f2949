/*
 * Response holder pairing an int response code, which is 0 unless set, with an ordered list of
 * CallShowDataInfo items filled through addInfo.
 */
package com.mivinex.plugin.call.model.vo;

import java.util.ArrayList;
import java.util.List;

public class CallShowData {
    private int responseCode = 0;
    private List<CallShowDataInfo> infos = new ArrayList<CallShowDataInfo>();

    /**
     * Returns the list object itself, so anything a caller adds or removes changes this response
     * directly.
     */
    public List<CallShowDataInfo> getInfos() {
        return infos;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void addInfo(CallShowDataInfo info) {
        infos.add(info);
    }

    @Override
    public String toString() {
        // Each item's own toString is appended in list order inside the brackets.
        String str = "CallShowData [responseCode=" + responseCode + ", infos=[";
        for (int i = 0; i < infos.size(); i++) {
            str = str + infos.get(i).toString();
        }
        return str + "]]";
    }
}
