/*
 * One review of a merchant: reviewer name and logo, text, time and four int ratings for quality,
 * speed, service and attitude, with unknown JSON keys skipped through ignoreUnknown.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantComment {
    private String user_name;
    private String logo;
    private String content;
    /**
     * time is a plain string, kept in whatever format it arrived in.
     */
    private String time;
    /**
     * The four ratings are separate ints with no range check here; a rating missing from the data
     * reads 0, and no overall score is computed in this class.
     */
    private int quality;
    private int speed;
    private int service;
    private int attitude;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getAttitude() {
        return attitude;
    }

    public void setAttitude(int attitude) {
        this.attitude = attitude;
    }
}
