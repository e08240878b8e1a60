/*
 * Base class for response wrappers such as AppsDetailsServiceData, holding the status field that
 * each subclass inherits.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 整个回复的外层：status 为 1 表示成功，data 由子类声明。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class General {
    /**
     * Reads 0 when the response omits status, which is not the success value.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
