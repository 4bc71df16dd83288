/*
 * Runs a single battery-saving location fix each time the service is started and publishes the
 * result. onStartCommand opens the private location preferences once and calls startLocation.
 * startLocation replaces any earlier AMapLocationClient with a new one-shot client that reports to
 * this service. onLocationChanged writes the address to the preferences, and the address,
 * coordinates, province, city and full AMapLocation to the shared GStore. onDestroy releases the
 * client.
 */
package com.bridanor.app.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridanor.common.custom.GStore;

public class LocateService extends Service implements AMapLocationListener{
	public final static int MSG_LOCATION_START = 0;
	public final static int MSG_LOCATION_FINISH = 1;
	public final static int MSG_LOCATION_STOP= 2;
	private String TAG = LocateService.class.getSimpleName();

	// 声明AMapLocationClient类对象
	private AMapLocationClient locationClient = null;
	// 声明定位参数
	 private AMapLocationClientOption locationOption = null;
	 
	 private SharedPreferences sp = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}  
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 // Preferences are opened once and kept, because onLocationChanged writes to them after
		 // every later start.
		 if(sp==null)
		 {
			this.sp	=getSharedPreferences("location", Context.MODE_PRIVATE);
		 }
		 startLocation();
		 Log.i(this.TAG, "startCommand");
        return super.onStartCommand(intent, flags, startId);
    }
	/*
	  *开始定位
	  */
	 private void startLocation(){
		// 上一次启动的client先销毁
		if (locationClient != null) {
			// Destroying the previous client first keeps repeated start commands from leaving
			// several clients running and reporting.
			locationClient.onDestroy();
		}
	 	//初始化client
				locationClient = new AMapLocationClient(this.getApplicationContext());
				locationOption = new AMapLocationClientOption();
				// 设置定位模式为低功耗模式
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
				locationClient.setLocationListener(this);
				// One-shot mode: each start delivers one result to onLocationChanged rather than
				// periodic updates.
				locationOption.setOnceLocation(true);
				// initOption must run before setLocationOption so its settings are part of the
				// option handed to the client.
				initOption();
				locationClient.setLocationOption(locationOption);
				
				// 异步获取定位结果
				locationClient.startLocation();
	 }

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// A failed fix (no permission, no network) comes with an error code and no position.
		if(loc!=null && loc.getErrorCode()==AMapLocation.LOCATION_SUCCESS)
		{
			Log.i(TAG, loc.getAddress());
			 SharedPreferences.Editor editor = this.sp.edit();
			editor.putString("signAdd", loc
							.getAddress());
			
			editor.commit(); //提交修改
			// Besides the persisted copy, the address is also put in GStore under the same key.
			GStore.getInst().putObject("signAdd", 	loc.getAddress()	);
			
			// signAddWarp takes the longitude and signAddWeft the latitude.
			GStore.getInst().putObject("signAddWarp", loc
				.getLongitude());
			GStore.getInst().putObject("signAddWeft", loc
				.getLatitude());
			
			Double.valueOf(loc.getLatitude());
			Double.valueOf(loc.getLongitude());
		    GStore.getInst().putObject("Latitude", loc.getLatitude());
		    GStore.getInst().putObject("Longitude", loc.getLongitude());
		    // Stored as latitude then longitude joined by a comma; 30.25 and 120.16 give
		    // "30.25,120.16".
		    GStore.getInst().putObject("LatitudeAndLongitude",
		    		""+loc.getLatitude()+","+loc.getLongitude());
		    GStore.getInst().putObject("PROVINCE", loc.getProvince());
		    GStore.getInst().putObject("CITY", loc
					.getCity());
			Log.i(TAG, "onLocationChanged"+loc.getProvince()+loc
				.getCity());
			GStore.getInst().putObject("loc",loc);
			
		}
				
	}
						
	
	@Override
	public void onDestroy() {
		// Null when no start command ever ran, so the check avoids releasing a client that was
		// never created.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 初始化定位参数配置
	 */
	private void initOption()
	{
		// 多久发起一次定位
		String strInterval = "";
		if (!TextUtils.isEmpty(strInterval))
		{
			this.locationOption.setInterval(Long.valueOf(strInterval));
		}
		// 是否需要返回地址信息
		this.locationOption.setNeedAddress(true);
	}

}
