/*
 * Pairs a phone string with category_list, the MerchantCategory groups that in turn hold each
 * MerchantService; reaching a service means walking a category first, then its service_list.
 */
package com.dradario.hzd.models;

import java.util.List;

public class MerchantDetailsService {
    private String phone;
    private List<MerchantCategory> category_list;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<MerchantCategory> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<MerchantCategory> category_list) {
        this.category_list = category_list;
    }
}
