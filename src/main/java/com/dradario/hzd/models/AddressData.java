/*
 * Carries one page of an address listing: a list of Address entries, a text field, and the current
 * page number and page count. Each value is read and written through a snake_case getter and
 * setter pair.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown keys in the incoming JSON are skipped instead of failing the mapping, so extra response
 * fields do not break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressData {

    private List<Address> address_list;
    private String text;
    /**
     * Both page fields are boxed Integers, so they stay null when absent instead of defaulting to
     * 0.
     */
    private Integer current_page;
    private Integer page_count;

    public List<Address> getAddress_list() {
        return address_list;
    }

    public void setAddress_list(List<Address> address_list) {
        this.address_list = address_list;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(Integer current_page) {
        this.current_page = current_page;
    }

    public Integer getPage_count() {
        return page_count;
    }

    public void setPage_count(Integer page_count) {
        this.page_count = page_count;
    }
}
