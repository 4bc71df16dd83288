/*
 * Hosts one web page as a tab's content, loading the address from the Intent into a cleared web
 * view under a hidden title bar. A receiver registered in onCreate and unregistered in onDestroy
 * sets isNeedSetLocalstorage when a NEED_SET_LOCALSTORAGE broadcast arrives. The next
 * onPageFinished then passes the logged-in user's fields to the page's setUser2LocalStorage
 * function. Back must be pressed twice within 2.5 seconds to exit the application.
 */
package com.bridanor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

public class TabBarActivity extends WebViewActivity {
    public String TAG = "TabBarActivity";

    private long priorTime = 0;

    /**
     * Set by MessageReceiver and cleared by setLocalstorage on the next page finish. The request
     * stays pending until a page finishes loading.
     */
    private boolean isNeedSetLocalstorage = false;

    public String url;

    private MessageReceiver messageReceiver;

    public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            if (hasFocus) {
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_webview_layout);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        intent.getStringExtra("title");

        //隐藏title bar
        final RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.common_title_bar);
        titleBar.setVisibility(View.GONE);

        //设置title
        titleTv = (TextView) findViewById(R.id.common_title_tv_text);
        titleTv.setText(title);

        initViews();

        //初始化广播
        initReceiver();

    }


    private void initViews() {
        setWebView(R.id.gd_webview);

        getWebView().clearCache(true);
        getWebView().clearHistory();

        loadUrl(url);

        getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                getWebView().requestFocus();
                return false;
            }
        });

        getWebView().requestFocus();
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        setLocalstorage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GLogUtil.debug(TAG, "goBack" + url);
        boolean isExit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // priorTime starts at 0, so the first press always shows the toast and starts a 2500
            // ms window. A second press inside that window exits the application, finishes this
            // screen and returns false. For example, presses at t=10000 and t=11200 exit, while
            // t=10000 and t=13000 toast twice.
            if ((System.currentTimeMillis() - priorTime) >= 2500) {
                Toast.makeText(this, "再按一次返回键退出" + GResource.getInstance().getString("app_name"), Toast.LENGTH_SHORT).show();
                priorTime = System.currentTimeMillis();
            } else {
                exitApplication();
                finish();
                isExit = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Injects the user fields only if a broadcast asked for it, a user is logged in and
     * UserInfoManager reports they are not yet on the page. set2Page(true) is marked before
     * posting so that later page loads skip the injection. The request flag is cleared either way,
     * so a request made while logged out is dropped rather than retried.
     */
    private void setLocalstorage() {
        if (isNeedSetLocalstorage) {
            if (UserInfoManager.getInstance().hasLogined() && !UserInfoManager.getInstance().isSet2Page()) {
                UserInfoModel user = UserInfoManager.getInstance().getUser();
                UserInfoManager.getInstance().set2Page(true);
                post("setUser2LocalStorage('" + escapeJs(user.getUserId()) + "','" + escapeJs(user.getTokenId()) + "','"
                        + escapeJs(user.getHyName()) + "','" + escapeJs(user.getBindName()) + "','"
                        + escapeJs(user.getUserType()) + "')");
            }
            //完成local storage设置
            this.isNeedSetLocalstorage = false;
        }
    }

    /**
     * 转义后作为JS单引号字符串内容
     */
    private static String escapeJs(Object value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first so that
        // the backslashes added for quotes and line breaks are not doubled again. For example, a'b
        // followed by a newline becomes a\'b\n.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onResume() {
        post("refresh()");
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        getWebView().clearCache(true);
        getWebView().clearHistory();
        // unregisterReceiver throws if the receiver was never registered, so this relies on
        // onCreate having reached initReceiver.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }


    /**
     * 动态注册广播接收器
     */
    private void initReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEED_SET_LOCALSTORAGE");
        registerReceiver(messageReceiver, intentFilter);
    }


    /**
     * @Title:MessageReceiver
     * @Description:广播接收器
     */
    public final class MessageReceiver extends BroadcastReceiver {
        /**
         * Only raises the flag; the actual injection waits for onPageFinished, so it runs against
         * a loaded page.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //需要设置localstorage
            isNeedSetLocalstorage = true;
        }
    }


}
