/*
 * Carries one page of comments: a list of MerchantComment entries, a StoreScore, a text field, the
 * current page, the page count and an evaluated flag.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown keys in the JSON are skipped when this is mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantCommentsData {
    private List<MerchantComment> comment_list;
    private StoreScore store_score;
    private String text;
    private Integer current_page;
    private Integer page_count;
    /**
     * evaluated is a primitive boolean, so it reads false when the key is missing. The page fields
     * are nullable Integers instead.
     */
    private boolean evaluated;

    /**
     * The getter is named isEvaluated, so the bean property, and the JSON key it maps to, is
     * "evaluated".
     */
    public boolean isEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }

    public StoreScore getStore_score() {
        return store_score;
    }

    public void setStore_score(StoreScore store_score) {
        this.store_score = store_score;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<MerchantComment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<MerchantComment> comment_list) {
        this.comment_list = comment_list;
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
