/*
 * Runs one HTTP POST per execution off the UI thread and hands the resulting ReturnResult to a
 * CallBackListener on the UI thread. doInBackground checks connectivity, sends the first HttpParam
 * through GHttpRequest and fills the result; on code "-2" it clears stored user data and stores a
 * fresh session id. Failures become result codes and messages rather than exceptions. setCallback
 * must be called before the task finishes, because onPostExecute calls the listener directly.
 */
package com.bridanor.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.NetworkManager;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public abstract class BaseAsyncTask extends AsyncTask<HttpParam,Integer ,ReturnResult>{
	private CallBackListener uiCallBack;
	private Context mContext;
	public String TAG="BaseAsyncTask";
	private boolean isNeedEncrypt=true;
	public BaseAsyncTask(Context ctx){
		this.mContext=ctx;
	}
	@SuppressLint("NewApi")
	public BaseAsyncTask myexec(HttpParam param){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, the thread-pool executor lets tasks run at the same time instead
			// of one after another on the default serial executor.
			return (BaseAsyncTask)this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,param);
		}else{
			return(BaseAsyncTask)this.execute(param);
		}
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected ReturnResult doInBackground(HttpParam... params) {
		ReturnResult result = new ReturnResult();
		System.gc();
		try {
			if (!NetworkManager.getInstance().isNetworkAvailable(mContext)) {
				result.setCode("-1");
				result.setErrmsg("亲,还没开网络哟！");
			} else {
				// Only params[0] is sent; any further params are ignored.
				String response = GHttpRequest.sendPost(params[0],mContext);
				result.setNeedRDecrypt(params[0].isNeedRDecrypt());
				result.setZdata(response);
				result.setFuncid(params[0].getFuncid());
				// The session check runs only after the response has been stored in result.
				if("-2".equals(result.getCode())){
					processSessionOut(result);				
				}
			}
		}catch(BaseException baseEx){
			// A BaseException carries its own code and message, and both are copied into the
			// result.
			GLogUtil.error(TAG, baseEx.getErrmsg());
			baseEx.printStackTrace();
			result.setCode(baseEx.getErrcode());
			result.setErrmsg(baseEx.getErrmsg());
		}catch(Exception e) {
			e.printStackTrace();
			// Other failures share code "-1" with the offline case and differ only in the message.
			result.setCode("-1");
			result.setErrmsg("连接失败");
		}
		return result;
	}
	
	
	public boolean isNeedEncrypt() {
		return isNeedEncrypt;
	}
	public void setNeedEncrypt(boolean isNeedEncrypt) {
		this.isNeedEncrypt = isNeedEncrypt;
	}
	
	private void processSessionOut(ReturnResult result){
		GStore.getInst().removeObject("userid");
		GStore.getInst().removeObject("hydm");
		GStore.getInst().removeObject("mbcode");
		GStore.getInst().removeObject("username");
		GStore.getInst().removeObject("hyname");
		GStore.getInst().removeObject("shopno");
		
		GStore.getInst().removeObject("sessionid");
		GStore.getInst().removeObject("cookie");
		HttpResult parser = new HttpResult();
		// sdata is parsed as a flat string-to-string JSON map, and only its "sessionid" entry is
		// kept.
		Map<String, String> map = parser.getGson().fromJson(result.getSdata(), new TypeToken<Map<String, String>>(){}.getType());
		GStore.getInst().putObject("sessionid",map.get("sessionid") );
		result.setErrmsg("页面超时请重新登录");
	}
	@Override
	protected void onCancelled() {
		// AsyncTask skips onPostExecute for a cancelled task, so subclasses react through onCancel
		// instead.
		super.onCancelled();
		onCancel();
	}
	protected abstract void onCancel();

	@Override
	protected void onPostExecute(ReturnResult result) {

		uiCallBack.callBack(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	public CallBackListener getCallback() {
		return uiCallBack;
	}
	public void setCallback(CallBackListener callback) {
		this.uiCallBack = callback;
	}
}
