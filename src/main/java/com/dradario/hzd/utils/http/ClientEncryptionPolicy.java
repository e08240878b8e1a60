/*
 * Process-wide singleton that holds the AES session key for encrypted requests. shakeHands posts
 * an empty parameter map to the handshake URL and, when the reply has status 1, stores the decoded
 * key and the session id. Until that asynchronous callback has run, key stays null, so encrypt and
 * decrypt cannot initialise the cipher. encrypt draws a fresh IV on each call and leaves it in iv,
 * so getIV must be read right after encrypt and before the next encrypt call replaces it. decrypt
 * takes its IV as an argument rather than using the stored one.
 */
package com.dradario.hzd.utils.http;

import android.util.Base64;

import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.UrlsConstant;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import org.json.JSONObject;

/**
 * 请求加密：握手（shakeHands）得到会话 id 和 AES 密钥，
 * 请求和返回的 data 用 AES/CBC/PKCS5Padding 加密，向量每次随机，都用 Base64 传
 */
public class ClientEncryptionPolicy {

    private static ClientEncryptionPolicy instance;

    private SecretKeySpec key;  // 本次会话的密钥
    private String iv;          // 最近一次加密用的向量

    public static synchronized ClientEncryptionPolicy getInstance() {
        if (instance == null) {
            instance = new ClientEncryptionPolicy();
        }
        return instance;
    }

    /**
     * 握手：异步取新的会话 id 和密钥
     */
    public void shakeHands() {
        HttpRequest.post(new HashMap<String, Object>(), UrlsConstant.SHAKEHANDS_URL, new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Any other status, or a request that never reaches this callback, leaves the
                // previous key and session id in place.
                if (jsonData.optInt("status") == 1) {
                    JsonData data = jsonData.optJson("data");
                    key = new SecretKeySpec(Base64.decode(data.optString("key"), Base64.DEFAULT), "AES");
                    HzdApplication.setSession_id(data.optString("security_session_id"));
                }
            }
        });
    }

    public String encrypt(JSONObject json) throws Exception {
        byte[] ivBytes = new byte[16];
        // Sixteen bytes match the AES block size that CBC needs for its IV.
        new SecureRandom().nextBytes(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
        byte[] data = cipher.doFinal(json.toString().getBytes("UTF-8"));
        // The IV is stored only after doFinal succeeds, so a failed encryption keeps the previous
        // value.
        iv = Base64.encodeToString(ivBytes, Base64.NO_WRAP);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String getIV() {
        return iv;
    }

    public String decrypt(String data, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
