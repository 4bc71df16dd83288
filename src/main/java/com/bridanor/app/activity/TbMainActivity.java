/*
 * Main tab container. It adds a single "index" tab whose content is TabBarActivity showing the
 * platform home page on Constant.ECSERVER, and it keeps the TabHost and the tab index in GStore.
 * Tab changes store an index under "MainTaborder", which onResume reads back to reselect the tab.
 * A connectivity receiver, registered in onCreate and released in onDestroy, shows a toast when
 * the network is unavailable. Otherwise it requests an access key when none is stored and sets a
 * default prompt.
 */
package com.bridanor.app.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.ykg.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 主Activity
 */
public class TbMainActivity extends TabActivity {
    public String TAG = "TbMainActivity";

    TabHost tabHost;// 定义TabHost变量
    private NetworkStateReceiver networkStateReceiver;//广播

    /**
     * Only a code of "1" with non-empty sdata is parsed, as a JSON object of strings. Its
     * sessionid and key go into GStore, where the network receiver checks key before requesting
     * again. Map.get yields null for any entry the reply lacks.
     */
    private CallBackListener httpCallBack = new CallBackListener() {
        @Override
        public void callBack(ReturnResult data) {
            GLogUtil.info(TAG, data.getSdata());
            if ("1".equals(data.getCode()) && null != data.getSdata() && !"".equals(data.getSdata())) {
                HttpResult httpResult = new HttpResult();
                Map<String, String> map = httpResult.getGson().fromJson(data.getSdata(),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                GStore.getInst().putObject("sessionid", map.get("sessionid"));
                GStore.getInst().putObject("key", map.get("key"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GApplication.getInstance().addActivity(this);

        String title;

        setContentView(R.layout.new_main_activity);

        tabHost = this.getTabHost();
        Intent intent = null;
        TabHost.TabSpec tabSpec = null;

        // 活动的tab

        title = "首页";
        intent = new Intent(this, TabBarActivity.class);
        intent.putExtra("url", Constant.ECSERVER + "/assets/myplatform.html");
        intent.putExtra("title", title);
        // The indicator is the icon-only view from getTabView. The intent makes the host launch
        // TabBarActivity with the url and title extras as this tab's content.
        tabSpec = tabHost.newTabSpec("index").setIndicator(getTabView(R.drawable.tab_icon1)).setContent(intent);
        tabHost.addTab(tabSpec);// 将tab项加入到tabhost中管理
        // 设置开始的tab项
        tabHost.setCurrentTab(0);
        // tab发生变化的事件
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Tab ids map to index, salon, share, mine = 0, 1, 2, 3. Any other id leaves the
                // stored order unchanged.
                if ("index".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 0);
                }

                if ("salon".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 1);
                }

                if ("share".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 2);
                }

                if ("mine".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 3);
                }

            }
        });
        GStore.getInst().putObject("TabHost", tabHost);
        initReceiver();

    }

    /**
     * 构建tab上显示的标签
     *
     * @param rIcon
     * @return
     */
    public View getTabView(int rIcon) {
        // Inflates common_tab_indicator with no parent and uses the drawable as its image view's
        // background, so the tab shows no text.
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.common_tab_indicator, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.tab_item_bg_id);
        image.setBackgroundResource(rIcon);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than Constant.RESULT_CODE_OK returns the host to the first tab.
        // requestCode is not consulted.
        if (Constant.RESULT_CODE_OK == resultCode) {
            Toast.makeText(TbMainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("phone", MODE_PRIVATE);
        String version = sharedPreferences.getString("Version", "0.0.0");

        // 恢复记录的tab项
        Object obj = GStore.getInst().getObject("MainTaborder");
        // The stored value is parsed from its text form, so any numeric object works. With nothing
        // stored, tab 0 is selected.
        int order = 0;
        if (null != obj) {
            order = Integer.valueOf(obj.toString());
        }
        tabHost.setCurrentTab(order);

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 动态注册广播
     */
    private void initReceiver() {
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * @Title:NetworkStateReceiver
     * @Description:广播接收器
     */
    public final class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isNetworkAvailable gives the verdict. The wifi and mobile checks below only ever
            // assign true, so they never change it, and the toast appears exactly when
            // isNetworkAvailable reports false.
            boolean success = NetworkManager.getInstance().isNetworkAvailable(TbMainActivity.this);
            if (success) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // 判断是wifi是打开的. A device without that kind of network has no NetworkInfo for
                // it, as a wifi-only tablet has none for mobile.
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
                if (NetworkInfo.State.CONNECTED == wifi) {
                    success = true;
                }

                // 3g
                NetworkInfo g3Info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State g3 = g3Info == null ? null : g3Info.getState();
                if (NetworkInfo.State.CONNECTED != g3) {
                    success = true;
                }
            }

            if (!success) {
                Toast.makeText(TbMainActivity.this, "您的网络连接已中断", Toast.LENGTH_LONG).show();
            } else {
                // A key is requested only while none is stored. Any broadcast arriving before the
                // reply is stored can start another request.
                String key = GStore.getInst().getString("key");
                if (null == key || "".equals(key)) {
                    GLogUtil.info(TAG, "getAccessKey");
                    getAccessKey();
                }
                //初始化相关提示语
                initPrompt();
            }
        }
    }

    /**
     * 获取授权key
     */
    @SuppressWarnings("unchecked")
    private boolean getAccessKey() {
        // Sends the device UUID and full device info with funcid "update" to /m/access.do on
        // Constant.ECSERVER. The reply reaches httpCallBack asynchronously, so the returned false
        // says nothing about the outcome.
        HttpParam param = new HttpParam();
        GetInfoTask getTask = new GetInfoTask(this);
        getTask.setCallback(httpCallBack);
        param.putMapParams("uuid", DeviceUtil.UUID);
        param.putMapParams("deviceinfo", DeviceUtil.getFullInfo());
        param.setFuncid("update");
        param.setFinalUrl(new StringBuilder(Constant.ECSERVER).append("/m/access.do").toString());
        getTask.execute(param);
        return false;
    }

    /**
     * @Title:GetInfoTask
     * @Description:获取服务器信息
     */
    private class GetInfoTask extends BaseAsyncTask {
        /**
         * BaseAsyncTask subclass whose cancel hook does nothing.
         */
        public GetInfoTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancel() {

        }
    }

    /**
     * 提示语
     */
    private void initPrompt() {
        // 已有提示语（如启动时从服务器获取的）则保留
        if (GStore.getInst().getObject("prompt") != null) {
            return;
        }
        // The default map has a single entry keyed 1, so a lookup by any other key returns null.
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "亲，请耐心等等哟!");
        GStore.getInst().putObject("prompt", map);
    }

}
