/*
 * Holds a list of MerchantCollection entries under the property name call_list, the same name
 * CallHistoryData uses.
 */
package com.dradario.hzd.models;

import java.util.List;

public class MerchantCollectionData {
    private List<MerchantCollection> call_list;

    public List<MerchantCollection> getCall_list() {
        return call_list;
    }

    public void setCall_list(List<MerchantCollection> call_list) {
        this.call_list = call_list;
    }
}
