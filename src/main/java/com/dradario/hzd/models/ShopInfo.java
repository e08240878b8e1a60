/*
 * Holds a store's details in public fields that are read and written directly: id, name, category,
 * phone, start and end times as ints, summary, logo, region codes and names, address, week and
 * text.
 */
package com.dradario.hzd.models;

public class ShopInfo {
    public int store_id;
    public String store_name;
    public int category;
    public String phone;
    public int start_time;
    public int end_time;
    public String summary;
    public String logo_url;
    public String province;
    public String city;
    public int area;
    public String province_name;
    public String city_name;
    public String address;
    public String week;
    public String text;
}
