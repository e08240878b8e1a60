/*
 * Success may throw JSONException; failure receives only a result string.
 */
package com.dradario.hzd.utils;

import org.json.JSONException;

/**
 * HttpUtil 的回调，在 HttpUtil 的后台线程里调用
 */
public interface HttpReturn {

    void SuccessReturn(String result) throws JSONException;

    void FailReturn(String result);
}
