/*
 * Jackson target for one banner entry; any key other than img is ignored.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 轮播图的一张图片：img 是图片地址（ImagePagerAdapter 显示它）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvertisingData {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
