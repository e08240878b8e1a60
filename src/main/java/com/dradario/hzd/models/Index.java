/*
 * Wraps a payload in a General subclass whose data is an IndexData. IndexData holds an activity
 * image and name, a list of AdvertisingData images, a text field and a list of MsgsData messages.
 * toString prints only data. IndexData does not override toString, so the output shows its default
 * class-and-hash string.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

public class Index extends General{

    private IndexData data;

    public IndexData getData() {
        return data;
    }

    @Override
    public String toString() {
        // When data is null this prints "Index{data=null}".
        return "Index{" +
                "data=" + data +
                '}';
    }

    public void setData(IndexData data) {
        this.data = data;
    }

    /**
     * Unknown keys inside data are skipped during JSON mapping.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class IndexData{
        private String act_img;//活动图片
        private String act_name;//活动名称
        /**
         * Either list is null when its key is absent, so check it before iterating.
         */
        private List<AdvertisingData> imgs;
        private String text;
        private List<MsgsData> msgs;

        public String getAct_name() {
            return act_name;
        }

        public void setAct_name(String act_name) {
            this.act_name = act_name;
        }

        public String getAct_img() {
            return act_img;
        }

        public void setAct_img(String act_img) {
            this.act_img = act_img;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<AdvertisingData> getImgs() {
            return imgs;
        }

        public void setImgs(List<AdvertisingData> imgs) {
            this.imgs = imgs;
        }

        public List<MsgsData> getMsgs() {
            return msgs;
        }

        public void setMsgs(List<MsgsData> msgs) {
            this.msgs = msgs;
        }
    }
}
