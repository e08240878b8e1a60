/*
 * Record Jackson fills for one service, ignoring unknown keys. The price is kept as a String, so
 * it must be parsed before any arithmetic.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsDetailsService {
    private String name;
    private String logo;
    private String price;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
