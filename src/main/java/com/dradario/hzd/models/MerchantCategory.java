/*
 * Groups a merchant's services under one category: category id and name plus the MerchantService
 * entries in it. MerchantDetailsService holds a list of these, giving a category-then-service
 * tree.
 */
package com.dradario.hzd.models;

import java.util.List;

public class MerchantCategory {
    private int category_id;
    private String category_name;
    private List<MerchantService> service_list;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<MerchantService> getService_list() {
        return service_list;
    }

    public void setService_list(List<MerchantService> service_list) {
        this.service_list = service_list;
    }
}
