/*
 * Sends cube-sdk JSON requests after passing the URL through serverUrl. Every handler is wrapped
 * so that a response status of -90 triggers a new handshake before the caller sees the data.
 */
package com.dradario.hzd.utils;

import java.util.Map;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleJsonRequest;

/**
 * cube-sdk 发请求，回调在 UI 线程
 */
public class HttpRequest {

    /**
     * 表单 POST，map 的值按调用者给的内容发送
     */
    public static void post(Map<String, Object> map, String url, RequestJsonHandler handler) {
        SimpleJsonRequest request = new SimpleJsonRequest(shakeHandsOnUnknownSession(handler));
        request.getRequestData().setRequestUrl(serverUrl(url)).usePost(true).addPostData(map);
        request.send();
    }

    /**
     * GET，map 放在查询串里
     */
    public static void get(Map<String, Object> map, String url, RequestJsonHandler handler) {
        SimpleJsonRequest request = new SimpleJsonRequest(shakeHandsOnUnknownSession(handler));
        request.getRequestData().setRequestUrl(serverUrl(url)).addQueryData(map);
        request.send();
    }

    /**
     * 后台不认识会话时回未加密的 {"status":-90}：先重新握手，再照常交给调用者
     */
    private static RequestJsonHandler shakeHandsOnUnknownSession(final RequestJsonHandler handler) {
        return new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                PublicUtils.shakeHandCheck(data.optInt("status"));
                handler.onRequestFinish(data);
            }

            @Override
            public void onRequestFail(FailData failData) {
                // Failures skip the handshake check and go straight to the caller.
                handler.onRequestFail(failData);
            }
        };
    }

    /**
     * 设置了系统属性 hzd.server（如 http://127.0.0.1:18084）时，用它替换 url 的协议、主机和端口；
     * HttpUtil 也走这里
     */
    public static String serverUrl(String url) {
        // An unset or empty property returns url unchanged.
        String server = System.getProperty("hzd.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return path < 0 ? server : server + url.substring(path);
    }
}
