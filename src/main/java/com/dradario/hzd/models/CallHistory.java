/*
 * Describes one call record. It holds the store that was called (id, name, logo, description,
 * category, phone), its location as longitude and latitude plus a separate distance string, counts
 * of calls and evaluations, a score, the record id, the call time and a type code. It is a plain
 * bean: every value is stored exactly as set. Nothing converts between the numeric coordinates and
 * the distance text.
 */
package com.dradario.hzd.models;

public class CallHistory {

  /**
   * The Integer wrappers let each id and count stay null when no value is supplied.
   */
  private Integer category_id;//类型(id)
  private String store_name;//商家名称
  private String store_logo;//商家logo

  private String store_desc;//类型(描述)
  /**
   * The distance is kept as text, apart from the coordinates below. Nothing here computes it from
   * them.
   */
  private String distance;//距离
  private Double longitude;//经度
  private Double latitude;//纬度

  private Integer call_id;  //记录id
  /**
   * The call time is stored as a String and never parsed, so any format is accepted.
   */
  private String call_time;//呼叫时间

  private Integer call_count;//呼叫数量
  private Integer evaluate_count;//评论数量
  private Integer score;//评分
  /**
   * store_id is a String, unlike the Integer ids above, so compare it with equals and not
   * numerically.
   */
  private String store_id;//商家id

  private String store_phone;//电话

  public String getCall_time() {
    return call_time;
  }

  public void setCall_time(String call_time) {
    this.call_time = call_time;
  }

  public String getStore_phone() {
    return store_phone;
  }

  public void setStore_phone(String store_phone) {
    this.store_phone = store_phone;
  }

  /**
   * type accepts any Integer, including null. Nothing here limits its values.
   */
  private Integer type;

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public Integer getScore() {
    return score;
  }

  public void setScore(Integer score) {
    this.score = score;
  }

  public String getStore_id() {
    return store_id;
  }

  public void setStore_id(String store_id) {
    this.store_id = store_id;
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

  public Integer getCall_id() {
    return call_id;
  }

  public void setCall_id(Integer call_id) {
    this.call_id = call_id;
  }

  public String getStore_logo() {
    return store_logo;
  }

  public void setStore_logo(String store_logo) {
    this.store_logo = store_logo;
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

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }
}
