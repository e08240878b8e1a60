/*
 * One goods or service item as a merchant manages it: id, name, logo URL, description, price,
 * category id and name, an int status and a time string. Id and price are strings, while category
 * id and status are ints that read 0 when never set.
 */
package com.dradario.hzd.models;

/**
 * 商家管理里的一个商品（服务）；time 是公有字段，调用处直接读 info.time。
 */
public class GoodsDetailInfo {
    /**
     * server_id is a String, so comparisons with it must use equals, not ==.
     */
    private String server_id;
    private String server_name;
    private String logo_url;
    private String desc;
    /**
     * price is text, so it is shown as given and must be parsed before any comparison or sum.
     */
    private String price;
    private int category_id;
    private String category_name;
    private int status;
    public String time;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
