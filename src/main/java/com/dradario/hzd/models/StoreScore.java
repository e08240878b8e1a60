/*
 * Holds quality and speed as doubles and total as a string, filled from JSON by Jackson through
 * the setters; ignoreUnknown makes the mapper skip any JSON keys without a matching property.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreScore {
    private double quality;
    private double speed;
    private String total;

    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
