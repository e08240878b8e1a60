/*
 * Carries one city name, fixed at construction and never changed.
 */
package com.dradario.hzd.utils.event;

/**
 * 选中城市后发出，带着城市名。
 */
public class CityEvent {

    private String city;

    public CityEvent(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
