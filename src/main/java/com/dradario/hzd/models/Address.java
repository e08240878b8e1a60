/*
 * Serializable address record that Jackson fills from server JSON. Keys without a matching field
 * are ignored, so extra keys in a reply do not make parsing fail. Being Serializable, it can be
 * put in an Intent or Bundle as an extra.
 */
package com.dradario.hzd.models;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 收货地址；isDefault 为 1 时是默认地址。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {
    /**
     * Primitive int, so it stays 0 when the JSON has no such key.
     */
    private int address_id;
    private String contact_man;
    private String contact_phone;
    private String address;
    private String province;
    private String province_name;
    private String city;
    private String city_name;
    /**
     * Stays 0 when the JSON omits it, so an address counts as non-default unless the server sends
     * 1.
     */
    private int isDefault;

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public String getContact_man() {
        return contact_man;
    }

    public void setContact_man(String contact_man) {
        this.contact_man = contact_man;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
