/*
 * Describes one store in a list. It holds the name, logo, description, category and phone, the
 * location as longitude and latitude with a separate distance string, call and evaluation counts,
 * a score, an auth code and the store id. Unknown JSON keys are skipped when it is mapped. Values
 * are stored as set, with no conversion between the coordinates and the distance.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresData {

    private String store_name;//商家名称
    private String store_logo;//商家logo

    private String store_desc;//类型(描述)
    private String distance;//距离
    private Double longitude;//经度
    private Double latitude;//纬度

    private Integer category_id;//类型(id)
    private Integer call_count;//呼叫数量
    private Integer evaluate_count;//评论数量

    /**
     * store_id is a String, so an id held as an Integer elsewhere must be converted before it is
     * compared.
     */
    private String store_id;//商家id
    /**
     * score is a primitive float, so a missing value reads as 0.0. In the call and collection
     * beans, score is a nullable Integer instead.
     */
    private float score;
    /**
     * auth is an Integer and can be null. Nothing here fixes its values.
     */
    private Integer auth;


    public Integer getAuth() {
        return auth;
    }

    public void setAuth(Integer auth) {
        this.auth = auth;
    }

    public Integer getEvaluate_count() {
        return evaluate_count;
    }

    public void setEvaluate_count(Integer evaluate_count) {
        this.evaluate_count = evaluate_count;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    /**
     * store_phone is declared below its accessors, and that placement does not change how it maps.
     */
    private String store_phone;//电话


    public String getStore_desc() {
        return store_desc;
    }

    public void setStore_desc(String store_desc) {
        this.store_desc = store_desc;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public String getStore_logo() {
        return store_logo;
    }

    public void setStore_logo(String store_logo) {
        this.store_logo = store_logo;
    }

    public Integer getCall_count() {
        return call_count;
    }

    public void setCall_count(Integer call_count) {
        this.call_count = call_count;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
