/*
 * Holds one saved store. It stores the store's name, logo, description, category and phone, its
 * counts of calls and evaluations, a score, a type code, and its location as longitude and
 * latitude with a separate distance string. It also holds two ids: target_id and collect_id. It is
 * a plain bean, and values are stored exactly as set.
 */
package com.dradario.hzd.models;

public class MerchantCollection {

    private String store_name;//商家名称
    private String store_logo;//商家logo

    private String store_desc;//类型(描述)
    private String distance;//距离
    /**
     * The coordinates are boxed Doubles and can be null. Unboxing a null one in double arithmetic
     * throws NullPointerException.
     */
    private Double longitude;//经度
    private Double latitude;//纬度

    /**
     * The category and counts are Integers, so a missing value shows as null and not 0.
     */
    private Integer category_id;//类型(id)
    private Integer call_count;//呼叫数量
    private Integer evaluate_count;//评论数量

    /**
     * target_id is an Integer, while collect_id below is a String. They are separate ids of
     * different types and must not be swapped.
     */
    private Integer target_id;//商家id

    private Integer score;//评分

    private String store_phone;//电话
    private String collect_id;//收藏id

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public Integer getCall_count() {
        return call_count;
    }

    public void setCall_count(Integer call_count) {
        this.call_count = call_count;
    }

    public Integer getEvaluate_count() {
        return evaluate_count;
    }

    public void setEvaluate_count(Integer evaluate_count) {
        this.evaluate_count = evaluate_count;
    }

    public String getStore_logo() {
        return store_logo;
    }

    public void setStore_logo(String store_logo) {
        this.store_logo = store_logo;
    }

    public Integer getTarget_id() {
        return target_id;
    }

    public void setTarget_id(Integer target_id) {
        this.target_id = target_id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStore_desc() {
        return store_desc;
    }

    public void setStore_desc(String store_desc) {
        this.store_desc = store_desc;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * type accepts any Integer or null. Nothing here restricts its values.
     */
    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }
}
