/*
 * Holds one activity entry together with its product. It stores the activity id and status, the
 * product id, name, path and summary, a market price, a time-left string, a join count, a last
 * price and a list of TuanGouPoint groups. Ids, status, count and market price are primitives, so
 * unset values read as 0 or 0.0, never null.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;

public class HuodongPast {

    private int activity_id;

    private String product_name;

    private String product_path;

    private String product_summary;

    /**
     * market_price is a double, while last_price below is a String. The two are stored in
     * different forms, and nothing here converts between them.
     */
    private double market_price;

    public double getMarket_price() {

        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_path() {
        return product_path;
    }

    public void setProduct_path(String product_path) {
        this.product_path = product_path;
    }

    public String getProduct_summary() {
        return product_summary;
    }

    public void setProduct_summary(String product_summary) {
        this.product_summary = product_summary;
    }

    private int product_id;
    private int activity_status;
    /**
     * left_time is kept as a String and never parsed, so any format is accepted.
     */
    private String left_time;
    private int join_count;
    private String last_price;
    /**
     * This field is declared as ArrayList, so the setter needs an ArrayList. getGroups returns the
     * stored instance itself, so changes a caller makes to it show up here.
     */
    private ArrayList<TuanGouPoint> groups;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }

    public String getLeft_time() {
        return left_time;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public int getJoin_count() {
        return join_count;
    }

    public void setJoin_count(int join_count) {
        this.join_count = join_count;
    }

    public String getLast_price() {
        return last_price;
    }

    public void setLast_price(String last_price) {
        this.last_price = last_price;
    }

    public ArrayList<TuanGouPoint> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<TuanGouPoint> groups) {
        this.groups = groups;
    }
}
