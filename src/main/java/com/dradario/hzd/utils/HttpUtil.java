/*
 * Sends multipart POST requests on a fresh background thread and reports the outcome through an
 * HttpReturn callback. Both methods build the same body: each non-null string value becomes a
 * UTF-8 text part and each non-null, non-empty file becomes a file part, keyed by its map key.
 * PostRequest then reads a 200 body as JSON and either hands it back untouched or decrypts its
 * data field, while PostNORequest hands any 200 body back as it is. Every other outcome, whether a
 * non-200 code or any exception, ends in FailReturn with the same fixed message. Callbacks
 * therefore run on the worker thread, not on the caller's thread.
 */
package com.dradario.hzd.utils;

import com.dradario.hzd.utils.http.ClientEncryptionPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Returns at once; the work happens on a new thread per call, each with its own HttpClient, so
     * calls share no connection state. Either map may be null or empty, and with both empty a
     * multipart body with no parts is still posted.
     */
    public static void PostRequest(final String info_url, final HashMap<String, String> strs, final HashMap<String, File> files, final HttpReturn back) {

        new Thread(){
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(HttpRequest.serverUrl(info_url));
                try {
                    MultipartEntity p_entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    if (strs != null && strs.size() > 0) {
                        Iterator<String> strs_iterator = strs.keySet().iterator();
                        while (strs_iterator.hasNext()) {
                            String next = strs_iterator.next();
                            // Entries whose value is null are skipped rather than sent as empty
                            // parts.
                            if (strs.get(next) != null) {
                                String value = strs.get(next);
                                p_entity.addPart(next, new StringBody(value, Charset.forName("UTF-8")));
                            }
                        }
                    }
                    if (files != null && files.size() > 0) {
                        Iterator<String> file_iterator = files.keySet().iterator();
                        while (file_iterator.hasNext()) {
                            String next = file_iterator.next();
                            File file = files.get(next);
                            // File.length returns 0 both for an empty file and for one that does
                            // not exist, so either kind is left out of the request without any
                            // error.
                            if (file != null && file.length() > 0) {
                                p_entity.addPart(next, new FileBody(file));
                            }
                        }
                    }
                    httpPost.setEntity(p_entity);
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    LogUtil.e("ME", "状态码=" + response.getStatusLine().getStatusCode());
                    HttpEntity entity = response.getEntity();
                    // The body is read fully as UTF-8 before the status is checked, so a non-200
                    // body is consumed and then discarded.
                    String result = EntityUtils.toString(entity, "UTF-8");
                    if (response.getStatusLine().getStatusCode() == 200) {
                        LogUtil.e("ME", "返回数据解密前=" + result);
                        JSONObject json = new JSONObject(result);
                        // optInt returns -100 when status is absent or not a number, so a reply
                        // without a status throws nothing here and is compared like any other
                        // value.
                        int status = json.optInt("status",-100);
                        // Handshake replies are passed back as the raw JSON text without
                        // decryption; every other status is expected to carry an encrypted data
                        // field.
                        if(status==PublicUtils.SHAKEHANDS_STATUS){
                            back.SuccessReturn(result);
                        }else{
                            // getString throws JSONException when data is absent, which ends in
                            // the failure callback, while a missing iv is passed on as the
                            // optString default instead of failing.
                            String data = ClientEncryptionPolicy.getInstance().decrypt(json.getString("data"), json.optString("iv"));
                            LogUtil.e("ME", "返回数据解密后=" + data);
                            back.SuccessReturn(data);
                        }
                    } else {
                        back.FailReturn("网络异常");
                    }
                } catch (IOException e) {
                    back.FailReturn("网络异常");
                } catch (JSONException e) {
                    back.FailReturn("网络异常");
                } catch (Exception exception) {
                    back.FailReturn("网络异常");
                } finally {
                    // Runs after success and failure alike so the client's connections are
                    // released; the client is not used again afterwards.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Same request building, threading and failure handling as PostRequest, but a 200 reply goes
     * to SuccessReturn verbatim, with no JSON parsing or decryption.
     */
    public static void PostNORequest(final String info_url, final HashMap<String, String> strs, final HashMap<String, File> files, final HttpReturn back) {
        new Thread(){
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(HttpRequest.serverUrl(info_url));
                try {
                    MultipartEntity p_entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    if (strs != null && strs.size() > 0) {
                        Iterator<String> strs_iterator = strs.keySet().iterator();
                        while (strs_iterator.hasNext()) {
                            String next = strs_iterator.next();
                            if (strs.get(next) != null) {
                                String value = strs.get(next);
                                p_entity.addPart(next, new StringBody(value, Charset.forName("UTF-8")));
                            }
                        }
                    }
                    if (files != null && files.size() > 0) {
                        Iterator<String> file_iterator = files.keySet().iterator();
                        while (file_iterator.hasNext()) {
                            String next = file_iterator.next();
                            File file = files.get(next);
                            if (file != null && file.length() > 0) {
                                p_entity.addPart(next, new FileBody(file));
                            }
                        }
                    }
                    httpPost.setEntity(p_entity);
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    LogUtil.e("ME", "状态码=" + response.getStatusLine().getStatusCode());
                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity, "UTF-8");
                    if (response.getStatusLine().getStatusCode() == 200) {
                        LogUtil.e("ME", "返回数据=" + result);
                        back.SuccessReturn(result);
                    } else {
                        back.FailReturn("网络异常");
                    }
                } catch (IOException e) {
                    back.FailReturn("网络异常");
                } catch (JSONException e) {
                    back.FailReturn("网络异常");
                } catch (Exception exception) {
                    back.FailReturn("网络异常");
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }
}
