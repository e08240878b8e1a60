/*
 * Hosts a WebView that loads the URL passed in the arguments under "load_url", with JavaScript
 * enabled and a bridge object that pages reach as O2OHOME. Through the bridge a page either shows
 * the re-login dialog or opens a link in WebActivity, and JavaScript confirm dialogs become native
 * AlertDialogs. The navigation and page-finished callbacks share one cookie string through
 * Constant.MYCOOKIE. It is set on load_url before each in-view navigation and read back from the
 * cookie store after each page finishes loading.
 */
package com.dradario.hzd.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradario.hzd.BaseFragment;
import com.dradario.hzd.HzdApplication;
import com.dradario.hzd.R;
import com.dradario.hzd.activity.WebActivity;
import com.dradario.hzd.utils.Constant;
import com.dradario.hzd.utils.LogUtil;

public class WebFragment extends BaseFragment {
    private static final String TAG = "load_url";
    private WebView web_wv;
    private String load_url;
    private View view;

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        web_wv = (WebView) view.findViewById(R.id.web_wv);
        // newInstance sets no arguments, so the caller must attach a Bundle with this key before
        // the view is created.
        load_url = getArguments().getString(TAG);
        web_wv.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface are callable from page script, for example
        // O2OHOME.SkipOutWebview(...).
        web_wv.addJavascriptInterface(new MyJavaScriptinterface(getActivity()), "O2OHOME");
        web_wv.loadUrl(load_url);
        web_wv.setWebViewClient(new myWebViewClient());
        web_wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                // Because the dialog can't be cancelled, it closes only through a button, and each
                // button settles the JsResult. Returning true tells the WebView that the app is
                // handling the confirm.
                ad.setCancelable(false);
                ad.setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                result.cancel();
                            }

                        }).show();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts keep the default WebView handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public class MyJavaScriptinterface {
        private final Context mContext;

        public MyJavaScriptinterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void SkipOutWebview(String web_url, String title, int tag, String json_result) {
            LogUtil.e("ME", "web_url=" + web_url);
            LogUtil.e("ME", "title=" + title);
            LogUtil.e("ME", "tag=" + tag);
            LogUtil.e("ME", "json_result=" + json_result);
            if (tag == -1) {
                HzdApplication.showReloginDialog(getActivity(), false);
            } else {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("loadurl", web_url);
                intent.putExtra("title", title);
                intent.putExtra("finish", true);
                startActivity(intent);
            }
        }
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieString = Constant.MYCOOKIE;
            cookieManager.setCookie(load_url, cookieString);
            CookieSyncManager.getInstance().sync();
            view.loadUrl(url);
            Log.e("ME", "url = " + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies are read for load_url, so MYCOOKIE follows the starting page's domain. A
            // null result keeps the previous value.
            String cookie = cookieManager.getCookie(load_url);
            if (cookie != null) {
                Constant.MYCOOKIE = cookie;
            }
            Log.e("ME", "Cookies updated");
            super.onPageFinished(view, url);
        }

    }


    /*
     * 设置cookie
     */
    public static void synCookies(Context context, String url) {
        // CookieSyncManager.createInstance must come before getInstance, which throws if no
        // instance has been created. The method then clears session cookies before setting
        // MYCOOKIE for url.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.setCookie(url, Constant.MYCOOKIE);
        CookieSyncManager.getInstance().sync();
    }
}
