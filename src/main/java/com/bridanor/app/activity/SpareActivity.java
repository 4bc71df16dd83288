/*
 * Shows one web page in a web view, taking its address, title and two display flags from the
 * launching Intent, under an optional title bar with back, refresh and drop-down tab-menu buttons.
 * onCreate reads the extras and wires the buttons, then calls initViews, which binds the web view,
 * clears its cache and history and loads the address. Picking a menu entry stores its index under
 * "MainTaborder" in GStore and brings MainActivity forward before finishing this screen. Each
 * resume asks the page to run its refresh() function.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

import java.util.ArrayList;
import java.util.List;

public class SpareActivity extends WebViewActivity {
    public String TAG = "SpareActivity";

    private LinearLayout btn_menu;
    private SpinerPopWindow mSpinerPopWindow;

    private String hflag = null;
    private String rflag = null;

    private List<String> nameList = new ArrayList<String>();

    public String url;

    /**
     * When an EditText gains focus, this listener parks its hint in the view's tag and blanks the
     * hint. On losing focus it puts the hint back from the tag, so restoring depends on an earlier
     * focus gain having set the tag. It only works on EditText views because of the cast.
     */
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

        setContentView(com.bridanor.ykg.R.layout.common_webview_layout);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        hflag = intent.getStringExtra("hflag");
        rflag = intent.getStringExtra("rflag");

        //隐藏title bar
        final RelativeLayout titleBar = (RelativeLayout) this.findViewById(com.bridanor.ykg.R.id.common_title_bar);
        // The title bar starts hidden. hflag "0" shows it, while "1", any other value or a missing
        // extra leaves it hidden.
        titleBar.setVisibility(View.GONE);
        if ("0".equals(hflag)) {
            titleBar.setVisibility(View.VISIBLE);
        }
        if ("1".equals(hflag)) {
            titleBar.setVisibility(View.GONE);
        }

        // 初始化返回按钮
        final LinearLayout backButton = (LinearLayout) findViewById(com.bridanor.ykg.R.id.common_title_btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                finish();
            }
        });

        String[] names = getResources().getStringArray(com.bridanor.ykg.R.array.tab_name);
        for (int i = 0; i < names.length; i++) {
            nameList.add(names[i]);
        }
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.refreshData(nameList, 0);
        btn_menu = (LinearLayout) findViewById(com.bridanor.ykg.R.id.btn_menu);
        if (null != btn_menu) {
            btn_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // 下拉菜单宽度为标题栏的2/5
                    mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
                    // The width set above is recomputed on every click from the title bar's
                    // current width, using integer division. For example, a 1080 px bar gives
                    // 1080*2/5 = 432 px. The popup then opens anchored below the menu button.
                    mSpinerPopWindow.showAsDropDown(btn_menu);

                }
            });
        }

        // 刷新
        btn_refresh = (LinearLayout) findViewById(com.bridanor.ykg.R.id.btn_refresh);
        if (null != btn_refresh) {
            btn_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With rflag "1", the page refreshes itself through its own loadPage() script
                    // function. With any other rflag, including none, the web view reloads the
                    // current URL.
                    if (null != rflag && "1".equals(rflag)) {
                        GLogUtil.debug(TAG, "rflag" + rflag);
                        post("loadPage()");
                    } else {
                        mWebView.reload();
                    }


                }
            });
        }
        // Selecting an entry records its position as "MainTaborder" in GStore, the same key
        // TbMainActivity's onResume reads to choose its tab. REORDER_TO_FRONT brings a running
        // MainActivity forward instead of stacking a new one, and then this screen closes.
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {

            @Override
            public void onItemClick(int pos) {
                if ((pos >= 0) && (pos <= nameList.size())) {
                    GStore.getInst().putObject("MainTaborder", pos);
                    Intent intent = new Intent(SpareActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//没有该flag则无法将activity带到前台
                    SpareActivity.this.startActivity(intent);
                    SpareActivity.this.finish();
                }

            }

        });

        //设置title
        titleTv = (TextView) findViewById(com.bridanor.ykg.R.id.common_title_tv_text);
        titleTv.setText(title);

        initViews();

        GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
        GLogUtil.debug(TAG, String.valueOf(CommonUtil.dip2px(this, DeviceUtil.DISPLAY_WIDTH)));


    }


    /**
     * Binds the web view from the layout set in onCreate, so it must run after setContentView.
     * Cache and history are cleared before loading so the page starts fresh. The touch listener
     * returns false, which lets the web view still process each touch while regaining focus for
     * typing into page fields.
     */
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

    /**
     * An unrepeated Back press is handed to GApplication's back() and the method returns false. An
     * unrepeated Menu press is consumed by returning true. Every other key, including repeats,
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GLogUtil.debug(TAG, "goBack" + url);
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            GApplication.getInstance().back();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return isExit;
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
        super.onDestroy();
    }


}
