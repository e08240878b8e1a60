/*
 * Full profile of one store: identity, contact, opening time, summary text, auth and area codes,
 * score, category, collection state and coordinates. It also carries three lists: images as
 * AdvertisingData, staff as MerchantServicePersonnel and nearby stores as ShopMapOpoint. Unknown
 * JSON keys are skipped through ignoreUnknown, and each getter/setter pair binds the key of the
 * same spelling, so renaming one changes the key it matches. Numeric fields read 0 when absent,
 * and lists and strings read null.
 */
package com.dradario.hzd.models;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商家详情；collect_id 为 -1 表示未收藏，week 是 7 位 0/1 字符串（每天是否营业）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantDetails {
    private String store_id;
    private String name;
    private String logo;
    private String address;
    private String phone;
    private String time;
    private String summary;
    /**
     * Example: "1111100" has '1' at indices 0 to 4 and '0' at 5 and 6; nothing in this class
     * checks the length or the characters.
     */
    private String week;
    private String text;
    private int auth;
    private int area;
    private double score;
    private int category_id;
    /**
     * A response that omits collect_id leaves it at 0, not -1, so an absent value does not equal
     * the not-collected value.
     */
    private int collect_id;
    /**
     * latitude and longitude are doubles defaulting to 0.0, which is a real position, so a missing
     * coordinate cannot be told apart from one at 0.0.
     */
    private double latitude;
    private double longitude;
    private List<AdvertisingData> img_list;
    private List<MerchantServicePersonnel> waiter_list;
    /**
     * Typed as ArrayList rather than List, so it can be passed as-is where an ArrayList of
     * Parcelable items is required, such as an Intent's parcelable list extra.
     */
    private ArrayList<ShopMapOpoint> near_list;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(int collect_id) {
        this.collect_id = collect_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<AdvertisingData> getImg_list() {
        return img_list;
    }

    public void setImg_list(List<AdvertisingData> img_list) {
        this.img_list = img_list;
    }

    public List<MerchantServicePersonnel> getWaiter_list() {
        return waiter_list;
    }

    public void setWaiter_list(List<MerchantServicePersonnel> waiter_list) {
        this.waiter_list = waiter_list;
    }

    public ArrayList<ShopMapOpoint> getNear_list() {
        return near_list;
    }

    public void setNear_list(ArrayList<ShopMapOpoint> near_list) {
        this.near_list = near_list;
    }
}
