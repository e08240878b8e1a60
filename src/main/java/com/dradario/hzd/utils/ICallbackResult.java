package com.dradario.hzd.utils;

/**
 * The interface callback result.
 * 可以进行消息传递
 */
public interface ICallbackResult {

    /**
     * 回调
     *
     * @param object the object
     */
    public void OnBackResult(Object object);
}
