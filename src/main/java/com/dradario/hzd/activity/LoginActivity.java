/*
 * Signs a user in with an account name and password, or through QQ or WeChat authorization, and on
 * success stores the returned user in HzdApplication and closes the screen. Every server call
 * follows the same steps. It builds a JSON payload with a target_api field, encrypts it with
 * ClientEncryptionPolicy, and posts it with the session id and IV. It then decrypts the reply's
 * data field with the reply's iv and branches on status. For third-party login, a login reply of
 * status 2 triggers a register call, and a successful register calls login again. Status -39
 * stores the user and opens BindPhoneActivity with the returned token. qqInfo, wxInfo and QQopenID
 * carry profile and identity data from the authorization callbacks into the later requests.
 */
package com.dradario.hzd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.models.Users;
import com.dradario.hzd.utils.HttpRequest;
import com.dradario.hzd.utils.LogUtil;
import com.dradario.hzd.utils.NetworkUtils;
import com.dradario.hzd.utils.PublicUtils;
import com.dradario.hzd.utils.http.ClientEncryptionPolicy;
import com.dradario.hzd.views.widgets.ClearEditText;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestJsonHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles clicks for the QQ and WeChat buttons itself. The password login, register and
 * password-recovery actions are public methods that take a View.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ClearEditText usernameEditText;
    private ClearEditText passwordEditText;
    /**
     * Static and recreated from qq_appid on every QQ button click. updateQQUserInfo checks it for
     * null before building a user-info request from its token.
     */
    public static Tencent mTencent;
    //qq登陆的id和密匙
    private static String qq_appid, qq_secret, QQToken;
    private ImageButton qq_login_img, weixin_login_img;
    private UMSocialService mController;
    /**
     * Holds the user-info request built in updateQQUserInfo from the current QQ token.
     */
    private UserInfo mQQInfo;
    /**
     * Set by initQQOpenidAndToken from the QQ login response. qqLogin and qqRegister read it
     * later, so it must be filled before either runs on the direct QQ path.
     */
    private String QQopenID;

    /**
     * Passed to startActivityForResult for RegisterActivity. onActivityResult closes this screen
     * only when this code comes back together with RESPONSE_CODE.
     */
    public static final int REQUEST_CODE = 100;	//请求码
    public static final int RESPONSE_CODE = 200;	//登录成功的反回码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        qqInfo = new HashMap<String, Object>();

        // Stored in static fields, so every instance of this screen shares the last values read.
        qq_appid = getResources().getString(R.string.qq_app_ID);
        qq_secret = getResources().getString(R.string.qq_app_key);

        // initView must run first, because initData attaches listeners to the views that initView
        // looks up.
        initView();
        initData();

    }

    private void initView() {
        usernameEditText = (ClearEditText) findViewById(R.id.et_username);
        passwordEditText = (ClearEditText) findViewById(R.id.et_password);
        qq_login_img = (ImageButton) findViewById(R.id.qq_login_img);
        weixin_login_img = (ImageButton) findViewById(R.id.weixin_login_img);
    }

    private void initData() {
        initTopBarForLeft(getResources().getString(R.string.login));

        qq_login_img.setOnClickListener(this);
        weixin_login_img.setOnClickListener(this);

        // The QQ and WeChat handlers are added to the social SDK before the controller is fetched.
        // The doOauthVerify calls in onClick depend on these registrations.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, getResources().getString(R.string.qq_app_ID),
                getResources().getString(R.string.qq_app_key));
        qqSsoHandler.addToSocialSDK();


        UMWXHandler wxHandler = new UMWXHandler(this, getResources().getString(R.string.weixin_app_id),
                getResources().getString(R.string.weixin_app_secrt));
        // Refresh tokens are turned off for WeChat, so each WeChat login runs a full
        // authorization.
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
        // The one controller used for the WeChat branch and the social-SDK QQ branch in onClick.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");


        // Any edit to the account field, typed or set in code, empties the password field, so a
        // password is never sent with an account it was not typed for.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //账号改变清空密码
                passwordEditText.setText(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so no provider flow starts offline; the user only sees a
        // toast.
        if (!NetworkUtils.isNetOpen(LoginActivity.this)) {
            showToast(getResources().getString(R.string.no_network));
            return;
        }
        switch (v.getId()) {
            case R.id.weixin_login_img://微信

                // The progress bar stays up on success until the server reply hides it. Only the
                // error and cancel callbacks below hide it early.
                showProgressBar(true, "等待中...");
                mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {
                        showProgressBar(false);
                        showToast("授权错误");
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {

                        // After authorization the profile is fetched. Its map becomes wxInfo, and
                        // wechatLogin and wechatRegister read openid, unionid, headimgurl,
                        // nickname and sex from it.
                        mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                showProgressBar(true, "等待中...");
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // Only status 200 with a non-null map counts as success. Any other
                                // status hides the progress bar and is logged, with no toast.
                                if (status == 200 && info != null) {
                                    StringBuilder sb = new StringBuilder();
                                    Set<String> keys = info.keySet();
                                    for (String key : keys) {
                                        // Builds one key=value line per profile entry for the log
                                        // only. Nothing sent to the server comes from this text.
                                        sb.append(key + "=" + info.get(key).toString() + "\r\n");
                                    }
                                    // wxInfo must be assigned before wechatLogin runs, because
                                    // wechatLogin reads openid and unionid from it at once.
                                    wxInfo = info;
                                    wechatLogin();
                                    LogUtil.e("ME",sb.toString() + "微信登陆");
                                } else {
                                    LogUtil.e("ME",("发生错误：" + status));
                                    showProgressBar(false);
                                }
                            }

                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showToast("授权取消");
                        showProgressBar(false, "等待中。。。");
                    }
                });
                break;
            case R.id.qq_login_img:
                //QQ

                mTencent = Tencent.createInstance(qq_appid, this);
                showProgressBar(true,"等待中...");
                // An existing valid session is logged out first, so a fresh authorization runs
                // either way. Both branches report to loginListener, which ends in qqLogin.
                if (mTencent.isSessionValid()) {
                    LogUtil.e("ME","点了一下qq登录，但mTencent.isSessionValid");
                    mTencent.logout(this);
                    mTencent.login(this, "all", loginListener);
                } else {
                    mTencent.login(this, "all", loginListener);
                }

                break;

            // A second QQ flow that goes through the social SDK instead of Tencent directly. It
            // takes the openid from the authorization bundle, not from QQopenID.
            case R.id.sunmoumou:
                showProgressBar(true, "等待中...");
                mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {
                        showProgressBar(false);
                        showToast("授权错误");
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {

                        mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                showProgressBar(true, "等待中...");
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                if (status == 200 && info != null) {
                                    StringBuilder sb = new StringBuilder();
                                    Set<String> keys = info.keySet();
                                    for (String key : keys) {
                                        sb.append(key + "=" + info.get(key).toString() + "\r\n");
                                    }
                                    // The profile map replaces qqInfo, so a later qqRegister reads
                                    // profile_image_url, screen_name and gender from this map.
                                    qqInfo = info;
                                    LogUtil.e("ME", "QQ登陆");
                                    // If the authorization bundle has no openid, qqLogin returns
                                    // at once without sending anything.
                                    qqLogin(value.getString("openid"));
                                } else {
                                    showProgressBar(false);
                                    LogUtil.e("ME", "发生错误：" + status);
                                }
                            }

                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showToast("授权取消");
                        showProgressBar(false);
                    }
                });
                break;
            default:
                break;
        }
    }


    //监听QQ登陆
    IUiListener loginListener = new BaseUiListener() {
        // Runs only after BaseUiListener.onComplete has rejected null and empty responses. It
        // stores the token and openid, then posts qq_login with QQopenID.
        @Override
        protected void doComplete(JSONObject values) {
            Log.e("ME","QQ登录的回调监听");
            initQQOpenidAndToken(values);
            qqLogin(QQopenID);
        }

        // Adds its own toast, then defers to the base listener, which also hides the progress bar
        // and shows the SDK's error detail.
        @Override
        public void onError(UiError e) {
            showProgressBar(false);
            showToast("授权出错");
            super.onError(e);
        }

        @Override
        public void onCancel() {
            showProgressBar(false);
            showToast("授权取消");
            super.onCancel();
        }

    };


    //获取QQ用户信息并注册
    private void updateQQUserInfo() {
        // Reached from qqLogin when the server answers status 2, meaning it has no account for the
        // openid yet. It needs a valid session, so the token must already be set on mTencent.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    showProgressBar(true,"正在登陆中...");
                    // The reply is read on a worker thread. qqRegister is posted back with
                    // runOnUiThread because it drives the progress bar and the soft keyboard.
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) response;
                            Log.e("ME","获得qq用户信息详情=" + json.toString());
                            json.optString("is_yellow_year_vip", "0");
                            json.optInt("ret", 0);
                            String figureurl_qq_1 = json.optString("figureurl_qq_1", "0");
                            json.optString("figureurl_qq_2", "0");
                            String nickname = json.optString("nickname", "");
                            json.optInt("yellow_vip_level", 0);
                            json.optInt("is_lost", 0);
                            json.optString("msg", "");
                            json.optString("city", "");
                            json.optString("figureurl_1", "");
                            json.optString("vip", "0");
                            json.optString("level", "0");
                            json.optString("figureurl_2", "");
                            json.optString("province", "");
                            json.optString("is_yellow_vip", "0");
                            String gender = json.optString("gender", "");
                            json.optString("figureurl", "");
                            // The values are stored under profile_image_url, screen_name and
                            // gender, the keys qqRegister reads. Missing fields fall back to the
                            // defaults given to optString.
                            qqInfo.put("profile_image_url",figureurl_qq_1);
                            qqInfo.put("screen_name",nickname);
                            qqInfo.put("gender",gender);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    qqRegister(QQopenID, qqInfo);
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void onCancel() {

                }
            };
            // Built from mTencent's current token, which initQQOpenidAndToken set. The listener
            // above receives the profile.
            mQQInfo = new UserInfo(this, mTencent.getQQToken());
            mQQInfo.getUserInfo(listener);
        } else {
            showToast("第三方登录失败");
        }
    }

    /**
     * @param jsonObject
     * 获取到QQtoken相当于是拿到权限，
     * 拿到openID就可以使用用户的一些数据
     */
    public void initQQOpenidAndToken(JSONObject jsonObject) {
        // If access_token, expires_in or openid is missing, getString throws and the catch ignores
        // it. Fields assigned before the throw keep their new values, and later ones keep their
        // old ones. For example, a reply with access_token but no expires_in updates QQToken but
        // leaves QQopenID unchanged. The token and openid are applied to mTencent only when all
        // three are non-empty.
        try {
            QQToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            QQopenID = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(QQToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(QQopenID)) {
                mTencent.setAccessToken(QQToken, expires);
                mTencent.setOpenId(QQopenID);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Checks run in order and stop at the first failure: network, empty account, empty password,
     * then password length. For example, "12345" passes the empty check but fails the length
     * check, so the field shakes and shows an error.
     */
    public void login(View view) {
        if (!NetworkUtils.isNetOpen(LoginActivity.this)) {
            showToast(getResources().getString(R.string.no_network));
            return;
        }
        if (TextUtils.isEmpty(usernameEditText.getText())) {
            usernameEditText.requestFocus();
            usernameEditText.setError("账号不能为空!");
            usernameEditText.setShakeAnimation();
            return;
        }
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            passwordEditText.requestFocus();
            passwordEditText.setError("密码不能为空!");
            passwordEditText.setShakeAnimation();
            return;
        }
        // Counts characters, so six or more pass. A six-character password goes on to the request.
        if (passwordEditText.getText().length() < 6) {
            passwordEditText.setError("密码不能低于6位!");
            passwordEditText.requestFocus();
            passwordEditText.setShakeAnimation();
            return;
        }
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // The earlier returns already ensure both values are non-empty, so this block runs for
        // every input that passed validation.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject json = new JSONObject();
            try {
                json.put("target_api", "http://203.0.113.10:8084/e/nv/login");
                json.put("username", username);
                // The password is passed through PublicUtils.md5 before it goes into the payload,
                // so the plain text is not placed in the JSON.
                json.put("password", PublicUtils.md5(password));
                // The encrypted payload is URL-encoded as UTF-8. The IV and the application
                // session id travel alongside it as separate form fields.
                String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
                map.put("security_session_id", HzdApplication.getSession_id());
                map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
                map.put("data", edata1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showProgressBar(true, "等待中...");
            PublicUtils.hideSoftInput(LoginActivity.this);
            HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/login", new RequestJsonHandler() {
                @Override
                public void onRequestFinish(JsonData jsonData) {
                    showProgressBar(false);
                    try {
                        // The reply carries its own data and iv fields. Both are handed to the
                        // decryptor, and the plain text is parsed as JSON with a status and a data
                        // object.
                        String data = ClientEncryptionPolicy.getInstance()
                                .decrypt(jsonData.optString("data"),
                                        jsonData.optString("iv"));
                        JSONObject jSONObject = new JSONObject(data);
                        JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                        LogUtil.e("ME", jSONObject.toString() + "登陆");
                        // shakeHandCheck on the status runs before the status branches. When it
                        // returns true, only a toast appears and no login state changes.
                        if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                            showToast("请求数据中...");
                        } else {
                            // Status 1 maps the data object to Users with the application's
                            // Jackson ObjectMapper. It then stores the user, the typed account
                            // name and the login flag, and closes the screen.
                            if (jSONObject.getInt("status") == 1) {
                                Users users = HzdApplication.getInstance().mObjectMapper
                                        .readValue(jsonObjectData.toString(), Users.class);
                                showToast("登陆成功!");
                                HzdApplication.getInstance().setUsers(users);
                                HzdApplication.getInstance().setUserName(username);
                                HzdApplication.setIsLogin(true);
                                finish();
                            } else {
                                // Any other status shows the server's text message from the data
                                // object.
                                showToast(jsonObjectData.getString("text"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(FailData failData) {
                    super.onRequestFail(failData);
                    showProgressBar(false);
                    showToast(getResources().getString(R.string.server_error_please_aggin_later));
                    LogUtil.e("ME", failData.getErrorType() + "失败");
                }
            });
        }
    }


    /**
     * An empty openid returns with no request and no toast. The callers show the progress bar
     * before this method runs, and the reply handler hides it.
     */
    private void qqLogin(String openid) {
        if (TextUtils.isEmpty(openid)) return;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/nv/qq_login");
            json.put("openid", openid);
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PublicUtils.hideSoftInput(LoginActivity.this);
        HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/qq_login", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data = ClientEncryptionPolicy.getInstance()
                            .decrypt(jsonData.optString("data"),
                                    jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jSONObject.toString() + "QQ登陆");
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else {
                        // Status 1 stores the user with the openid as the user name. Status 2
                        // fetches the QQ profile and registers. Status -39 stores the user and
                        // moves to phone binding. Any other status shows the generic server error.
                        if (jSONObject.getInt("status") == 1) {
                            Users users = HzdApplication.getInstance().mObjectMapper
                                    .readValue(jsonObjectData.toString(), Users.class);
                            showToast("登陆成功!");
                            HzdApplication.getInstance().setUsers(users);
                            HzdApplication.getInstance().setUserName(openid);
                            HzdApplication.setIsLogin(true);
                            finish();
                        } else if (jSONObject.getInt("status") == 2) {
                           // Starts the loop updateQQUserInfo, then qqRegister, then qqLogin
                           // again. After a successful registration the second qqLogin reply
                           // decides the next step.
                           updateQQUserInfo();
                        } else if (jSONObject.getInt("status") == -39) {
                            // Unlike status 1, this does not set the login flag or the user name.
                            // It only stores the user and passes the reply's token to
                            // BindPhoneActivity before closing.
                            Users users = HzdApplication.getInstance().mObjectMapper
                                    .readValue(jsonObjectData.toString(), Users.class);
                            HzdApplication.getInstance().setUsers(users);
                            startActivity(new Intent(LoginActivity.this, BindPhoneActivity.class)
                            .putExtra("token",jsonObjectData.getString("token")));
                            finish();
                        } else {
                            showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                LogUtil.e("ME", failData.getErrorType() + "失败");
            }
        });
    }

    /**
     * Builds the register payload from the profile map's keys and maps gender to a number. A value
     * equal to "男" gives 1; anything else, including the empty default, gives 2.
     */
    private void qqRegister(String openid, Map<String, Object> qqInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        LogUtil.e("ME", qqInfo.get("profile_image_url") + "正在注册");
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/nv/qq_register");
            json.put("openid", openid);
            json.put("figureurl_qq_2", qqInfo.get("profile_image_url"));
            json.put("nickname", qqInfo.get("screen_name"));
            json.put("gender", qqInfo.get("gender").equals("男") ? 1 : 2);
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress is shown here because this method is entered from the user-info callback, after
        // the earlier reply handler hid the bar.
        showProgressBar(true, "正在注册中...");
        PublicUtils.hideSoftInput(LoginActivity.this);
        LogUtil.e("ME", "正在注册");

        HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/qq_register", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data = ClientEncryptionPolicy.getInstance()
                            .decrypt(jsonData.optString("data"),
                                    jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jSONObject.toString() + "QQ注册");
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else {
                        if (jSONObject.getInt("status") == 1) {
                            showToast("注册成功!");
                            // On success the same openid is sent to qqLogin again, and the
                            // server's new status decides what happens next.
                            qqLogin(openid);
                        } else {
                            // Any non-1 status that is not a handshake status shows the server's
                            // text and leaves the user on this screen.
                            showToast(jsonObjectData.getString("text"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                LogUtil.e("ME", failData.getErrorType() + "失败");
            }
        });
    }

    /**
     * 调用注册界面
     * @param view
     */
    public void register(View view) {
        // Started for a result so that onActivityResult can also close this screen after
        // registration reports success.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }



    /**
     * Profile data for QQ registration. It is filled either by updateQQUserInfo or by the social
     * SDK branch of onClick.
     */
    private Map<String, Object> qqInfo;

    /**
     * Null until the WeChat profile fetch succeeds. wechatLogin and wechatRegister read it without
     * checking, so they must run only after it is set.
     */
    private Map<String, Object> wxInfo;

    /**
     * Opened without a result, so returning from password recovery leaves this screen open.
     */
    public void findbackpswd(View view) {
        startActivity(new Intent(this, FindBackPswdActivity.class));
    }


    /**
     * Copies unionid, openid, headimgurl, nickname and sex from wxInfo into the payload as they
     * are. A successful reply calls wechatLogin again, so the server's next status decides the
     * flow.
     */
    private void wechatRegister() {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/nv/wx_register");
            json.put("unionid", wxInfo.get("unionid"));
            json.put("openid", wxInfo.get("openid"));
            json.put("headimgurl", wxInfo.get("headimgurl"));
            json.put("nickname", wxInfo.get("nickname"));
            json.put("sex", wxInfo.get("sex"));

            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressBar(true, "正在注册中...");
        PublicUtils.hideSoftInput(LoginActivity.this);

        HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/wx_register", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data = ClientEncryptionPolicy.getInstance()
                            .decrypt(jsonData.optString("data"),
                                    jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jSONObject.toString() + "微信注册");
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else {
                        // Re-entering wechatLogin after registration relies on wxInfo still
                        // holding the same profile.
                        if (jSONObject.getInt("status") == 1) {
                            showToast("注册成功!");
                                wechatLogin();
                        } else {
                            showToast(jsonObjectData.getString("text"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                LogUtil.e("ME", failData.getErrorType() + "失败");
            }
        });
    }

    /**
     * 微信登陆
     */
    private void wechatLogin() {
        // Sends both openid and unionid. The reply status follows the QQ login branches: 1 logs
        // in, 2 registers through wechatRegister, -39 goes to phone binding, and anything else
        // shows the generic error.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("target_api", "http://203.0.113.10:8084/e/nv/wx_login");
            json.put("openid", wxInfo.get("openid"));
            json.put("unionid", wxInfo.get("unionid"));
            String edata1 = URLEncoder.encode(ClientEncryptionPolicy.getInstance().encrypt(json), "utf-8");
            map.put("security_session_id", HzdApplication.getSession_id());
            map.put("iv", ClientEncryptionPolicy.getInstance().getIV());
            map.put("data", edata1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressBar(true, "正在登陆中...");
        PublicUtils.hideSoftInput(LoginActivity.this);
        HttpRequest.post(map, "http://203.0.113.10:8084/e/nv/wx_login", new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                showProgressBar(false);
                try {
                    String data = ClientEncryptionPolicy.getInstance()
                            .decrypt(jsonData.optString("data"),
                                    jsonData.optString("iv"));
                    JSONObject jSONObject = new JSONObject(data);
                    JSONObject jsonObjectData = jSONObject.getJSONObject("data");
                    LogUtil.e("ME", jSONObject.toString() + "微信登陆");
                    if (PublicUtils.shakeHandCheck(jSONObject.getInt("status"))) {
                        showToast("请求数据中...");
                    } else {
                        if (jSONObject.getInt("status") == 1) {
                            Users users = HzdApplication.getInstance().mObjectMapper
                                    .readValue(jsonObjectData.toString(), Users.class);
                            showToast("登陆成功!");
                            HzdApplication.getInstance().setUsers(users);
                            // For WeChat the stored user name is the openid from wxInfo, not a
                            // typed account.
                            HzdApplication.getInstance().setUserName(wxInfo.get("openid").toString());
                            HzdApplication.setIsLogin(true);
                            finish();
                        } else if (jSONObject.getInt("status") == 2) {
                            wechatRegister();
                        } else if (jSONObject.getInt("status") == -39) {
                            // Unlike the QQ path, this shows a toast that the phone is not bound
                            // before handing the token to BindPhoneActivity.
                            showToast("用户手机未绑定!");
                            Users users = HzdApplication.getInstance().mObjectMapper
                                    .readValue(jsonObjectData.toString(), Users.class);
                            HzdApplication.getInstance().setUsers(users);
                            startActivity(new Intent(LoginActivity.this, BindPhoneActivity.class)
                                    .putExtra("token",jsonObjectData.getString("token")));
                            finish();
                        } else {
                            showToast(getResources().getString(R.string.server_error_please_aggin_later));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                super.onRequestFail(failData);
                showProgressBar(false);
                showToast(getResources().getString(R.string.server_error_please_aggin_later));
                // This failure is logged at info level, while the other request failures are
                // logged with LogUtil.e.
                LogUtil.i("ME", failData.getErrorType() + "失败");
            }
        });
    }

    /**
     * Closes this screen only when RegisterActivity returns RESPONSE_CODE for REQUEST_CODE. Other
     * results fall through to the superclass with the screen left open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESPONSE_CODE) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Screens QQ SDK login responses before doComplete runs. A null response or an empty JSON
     * object shows a toast and stops, so doComplete only ever sees a non-empty object.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                showToast("返回为空,登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object such as {} has length 0 and is treated like a null response.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                showToast("返回为空,登录失败");
                return;
            }
            LogUtil.e("ME","登录成功");
            doComplete((JSONObject) response);
        }
        /**
         * Does nothing by default; loginListener overrides it to store the token and start
         * qqLogin.
         */
        protected void doComplete(JSONObject values){

        }
        @Override
        public void onError(UiError e) {
            // Hides the progress bar and shows the SDK's error detail. loginListener's override
            // shows its own toast before calling this.
            showProgressBar(false);
            showToast(e.errorDetail + " 登录失败");
        }

        @Override
        public void onCancel() {
            // Only hides the progress bar and logs, with no toast. loginListener's override adds
            // the cancel toast.
            showProgressBar(false);
            LogUtil.e("ME","onCancel");
        }

    }
}
