/*
 * Carries the logged-in account's profile, balance and store fields. Jackson fills it through the
 * setters, whose snake_case names map straight onto JSON keys such as logo_url, and skips unknown
 * keys. Java serialization writes every non-transient field, so default_address is part of the
 * stored form too.
 */
package com.dradario.hzd.models;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 登录用户。HzdApplication 用 Java 序列化把它存进 SharedPreferences，所以要 Serializable。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Users implements Serializable {
    private int user_id;
    /**
     * Read by PublicUtils.addCall and placed inside the encrypted request body under the token
     * key.
     */
    private String token;
    private String username;
    private String phone;
    private String logo_url;
    private String login_type;
    /**
     * Held as a plain double; PublicUtils.add and sub do sums through BigDecimal, which avoids
     * binary rounding artifacts on such values.
     */
    private double money;
    private boolean had_pay_pwd;
    private int collect_count;
    /**
     * When default_address is non-null, serializing a Users requires the Address object to be
     * Serializable, or writeObject throws NotSerializableException.
     */
    private Address default_address;
    private String store_id;
    private String store_name;
    private String store_logo;
    private int store_auth;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    /**
     * A boolean is-getter, so Jackson exposes it as the had_pay_pwd property, matching
     * setHad_pay_pwd.
     */
    public boolean isHad_pay_pwd() {
        return had_pay_pwd;
    }

    public void setHad_pay_pwd(boolean had_pay_pwd) {
        this.had_pay_pwd = had_pay_pwd;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public Address getDefault_address() {
        return default_address;
    }

    public void setDefault_address(Address default_address) {
        this.default_address = default_address;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_logo() {
        return store_logo;
    }

    public void setStore_logo(String store_logo) {
        this.store_logo = store_logo;
    }

    public int getStore_auth() {
        return store_auth;
    }

    public void setStore_auth(int store_auth) {
        this.store_auth = store_auth;
    }
}
