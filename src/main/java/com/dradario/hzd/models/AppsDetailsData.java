/*
 * Wraps a detail payload in a General subclass. The outer object holds one AppsDetails under data.
 * AppsDetails carries the fields for one entry: logo, name, phone, score, collect flag, summary,
 * text, store id, download link and a list of AdvertisingData images. Each field is reached only
 * through its getter and setter pair, and the accessor names fix the JSON property names, so
 * setDown_link binds the key "down_link".
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

public class AppsDetailsData extends General {

    /**
     * This field is null until setData runs, so callers must check it before reading any detail
     * field.
     */
    private AppsDetails data;

    public AppsDetails getData() {
        return data;
    }

    public void setData(AppsDetails data) {
        this.data = data;
    }

    /**
     * Unrecognised properties inside data are ignored when it is mapped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class AppsDetails {
        private String logo;
        private String name;
        private String phone;
        /**
         * score and is_collect are boxed, so a missing value reads back as null, not 0.
         */
        private Integer score;
        private Integer is_collect;
        private String summary;

        private String text;

        private String store_id;
        private String down_link;

        public String getDown_link() {
            return down_link;
        }

        public void setDown_link(String down_link) {
            this.down_link = down_link;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getStore_id() {
            return store_id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public Integer getIs_collect() {
            return is_collect;
        }

        public void setIs_collect(Integer is_collect) {
            this.is_collect = is_collect;
        }

        public Integer getScore() {
            return score;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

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

        /**
         * This field is declared after the other accessors but maps like the rest, through
         * getImg_list and setImg_list.
         */
        private List<AdvertisingData> img_list;

        public List<AdvertisingData> getImg_list() {
            return img_list;
        }

        public void setImg_list(List<AdvertisingData> img_list) {
            this.img_list = img_list;
        }
    }
}
