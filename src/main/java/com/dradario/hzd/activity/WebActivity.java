/*
 * Shows a web page whose address and title come from the launching Intent, in a WebView tied to
 * native code. A JavaScript bridge named "O2OHOME" lets the page open native screens, trigger
 * re-login or start a dial. myWebViewClient keeps same-host links in the WebView and hands tel:
 * and other-host links to outside apps. Cookies of same-host pages are stored in Constant.MYCOOKIE
 * in onPageFinished and set again before each same-host navigation. Back moves through WebView
 * history before leaving.
 */
package com.dradario.hzd.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradario.hzd.BaseFragmentActivity;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.utils.Constant;
import com.dradario.hzd.utils.LogUtil;

public class WebActivity extends BaseFragmentActivity {
    private WebView web_wv;
    private TextView head_title;
    private String load_url = null;
    private String title_name;
    private AlertDialog.Builder ad;
    /**
     * Read from the "finish" extra; nested pages opened through the bridge always set it, so they
     * close themselves when they open the next page.
     */
    private boolean isEndFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        load_url = "https://www.baidu.com/";
        title_name = "";
        // The Intent extras replace the defaults set above; a missing extra leaves null.
        load_url = getIntent().getStringExtra("loadurl");
        title_name = getIntent().getStringExtra("title");
        isEndFinish = getIntent().getBooleanExtra("finish", false);
        LogUtil.e("ME", "url=" + load_url);
        initViewData();
    }

    private void initViewData() {
        web_wv = (WebView) findViewById(R.id.web_wv);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(title_name);
        web_wv.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before loadUrl, so the first page's scripts can already call
        // it.
        web_wv.addJavascriptInterface(new MyJavaScriptinterface(this), "O2OHOME");//JS注册
        web_wv.loadUrl(load_url);
        web_wv.setWebViewClient(new myWebViewClient());

        web_wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                ad = new AlertDialog.Builder(WebActivity.this);
                ad.setCancelable(false);
                ad.setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).show();
                return true;
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }

    /**
     * 同步一下cookie
     */
    public static void synCookies(Context context, String url) {
        // Sets the saved Constant.MYCOOKIE for url after clearing session cookies, then syncs.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.setCookie(url, Constant.MYCOOKIE);
        CookieSyncManager.getInstance().sync();
    }

    public class MyJavaScriptinterface {
        private final Context mContext;

        public MyJavaScriptinterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void SkipOutWebview(String web_url,String title,int tag,String result){
            LogUtil.e("ME","web_url="+web_url);
            LogUtil.e("ME","title="+title);
            LogUtil.e("ME","tag="+tag);
            LogUtil.e("ME","json_result="+result);
            if(tag == -1){
                HzdApplication.showReloginDialog(WebActivity.this, true);
            }else if (tag == 42){//商户首页
                Intent mIntent = new Intent(WebActivity.this, MerchantHomeActivity.class);
                mIntent.putExtra("store_id", result);
                mIntent.putExtra("status", 2);
                startActivity(mIntent);
            }else{
                Intent intent = new Intent(WebActivity.this, WebActivity.class);
                intent.putExtra("loadurl", web_url);
                intent.putExtra("title", title);
                intent.putExtra("finish", true);
                startActivity(intent);
                // Only a page that was itself opened with "finish" closes, so a chain of nested
                // pages keeps a single instance in the back stack.
                if(isEndFinish){
                    LogUtil.e("ME","我被关了");
                    finish();
                }
            }
        }
        //一键拨号
        @JavascriptInterface
        public void CallPhone(String phoneNO) {
            Intent phoneIntent = new Intent("android.intent.action.DIAL",  Uri.parse("tel:" + phoneNO));
            // NEW_TASK is set on the dial Intent before it is started.
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);
        }
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so this client handles each URL itself.
            if (url.startsWith("tel:")) {// 是否是电话
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebActivity.this.startActivity(intent);
            } else if (!isSameHost(url)) {// 外部链接用浏览器打开
                try {
                    WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {// 没有能打开该链接的应用
                    e.printStackTrace();
                }
            } else {
                CookieSyncManager.createInstance(WebActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                Log.e("ME", "Cookies 用");
                String cookieString = Constant.MYCOOKIE;
                // The cookie is set on the start page's address, which has the same host as url,
                // and then url is loaded in this WebView.
                cookieManager.setCookie(load_url, cookieString);
                CookieSyncManager.getInstance().sync();
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            Log.e("ME", "Cookies 存1");
            String cookie = cookieManager.getCookie(url);
            // Only cookies from the start page's host replace the shared value.
            if (cookie != null && isSameHost(url)) {
                Constant.MYCOOKIE = cookie;
            }
            Log.e("ME", "Cookies 存");
            super.onPageFinished(view, url);
        }
    }

    private boolean isSameHost(String url) {
        if (url == null || load_url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(load_url).getHost());
    }

    /**
     * 设置webview能够响应back按钮的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first and closes the screen only when there is no
        // page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_wv.canGoBack()) {
            web_wv.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back(View v) {
        // Loading stops before going back a page or finishing.
        web_wv.stopLoading();
        if (web_wv.canGoBack()) {
            web_wv.goBack();// 返回前一个页面
        } else {
            finish();
        }
    }

}
