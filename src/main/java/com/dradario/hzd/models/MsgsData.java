/*
 * Carries one content string and ignores any other JSON keys, so extra fields sent with a message
 * do not break parsing.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 首页消息（Index.IndexData.msgs 的元素）：content 是消息文字（首页显示它）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgsData {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
