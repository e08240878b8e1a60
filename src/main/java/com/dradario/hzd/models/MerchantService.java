/*
 * One service a merchant offers: id, name, small and big logo URLs, summary, numeric price, sales
 * count and a collect_id string.
 */
package com.dradario.hzd.models;

import java.io.Serializable;

/**
 * 商家的服务项目；随 Intent 和 MerchantServiceCache 一起序列化，所以要 Serializable。
 */
public class MerchantService implements Serializable {
    /**
     * Boxed Integer, so an absent id stays null and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer service_id;
    private String service_name;
    private String logo_url;
    private String logo_url_big;
    private String summary;
    /**
     * A double here, unlike the string prices in GoodsDetailInfo and OrderService, so it can be
     * summed directly but shows binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double price;
    private int sales_num;
    /**
     * collect_id is a String here, while MerchantDetails holds it as an int.
     */
    private String collect_id;

    public Integer getService_id() {
        return service_id;
    }

    public void setService_id(Integer service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLogo_url_big() {
        return logo_url_big;
    }

    public void setLogo_url_big(String logo_url_big) {
        this.logo_url_big = logo_url_big;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSales_num() {
        return sales_num;
    }

    public void setSales_num(int sales_num) {
        this.sales_num = sales_num;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }
}
