/*
 * Holds the call_list of CallHistory entries; the list stays null until the setter runs.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;

public class CallHistoryData {
    private ArrayList<CallHistory> call_list;

    public ArrayList<CallHistory> getCall_list() {
        return call_list;
    }

    public void setCall_list(ArrayList<CallHistory> call_list) {
        this.call_list = call_list;
    }
}
