/*
 * Base support FragmentActivity that registers each instance with GApplication and runs a fixed
 * setup sequence in onCreate. It hides the title bar, sets the tag and inflater, then calls the
 * subclass's initViews, loadData and initActions in that order. It also keeps one reusable Toast
 * for showMessage, and a spinner progress dialog created through the managed dialog id 0.
 */
package com.bridanor.common.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Toast;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.Page;

/**
 * 配置好相关activity后生成对应的模版
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {


	protected String ACTIVITY_TAG;
	protected String adTag = null ;
	protected boolean isLoading ;
	protected Page page = new Page();
	
	
	protected  LayoutInflater  inflater;  
	protected  Toast  toast ; 
	private ProgressDialog progressDialog;

	  @Override     
      public boolean dispatchKeyEvent(KeyEvent event) {    
		      return super.dispatchKeyEvent(event);     
       }  
	
	
	protected void initBaseData(Bundle savedInstanceState) {
		// super.getClass() returns the runtime class, so the tag is the concrete subclass name.
		ACTIVITY_TAG = super.getClass().getSimpleName();
		inflater = LayoutInflater.from(this);	
	}

	protected void initBaseViews() {
		// requestWindowFeature must run before any content view is set, which is why onCreate
		// calls this before initViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 初始化基础数据 设置头部 底部 ACTION
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT); 
		// The activity is registered before any setup runs; exitApplication later hands over to
		// GApplication's exit.
		GApplication.getInstance().addActivity(this);
		initBaseViews();
		initBaseData(savedInstanceState);
		initViews();
		// loadData runs after initViews, so data loading can fill views that already exist;
		// listeners are attached last.
		loadData();
		initActions();

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/** 加载数据 */
	protected abstract void loadData();
	/** 初始化事件 */
	protected abstract void initActions();

	/**
	 * 初始化视图
	 */
	protected abstract void initViews();
	
	
	
	
	/**
	 * 短toast提示
	 * 
	 * @param message
	 */
	public void showMessage(String message) {
		toast.setText(message);
		toast.show();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	// 重写finish方法
	public void finish() {
		super.finish();

	}

	/**
	 * 获取对话框选择的序号
	 * 
	 * @return
	 */
	protected int getActivityDialogPattern() {
		// Always 0 here; subclasses may override it.
		return 0;
	}

	// /////////////////////////////////////窗口弹出部分////////////////////////////////

	private void quitPost() {
		try {
			// System.gc only asks the runtime to collect and may have no effect.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitApplication() {
		this.quitPost();
		GApplication.getInstance().exit();
	}

	/**********************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog pd = null;
		switch (id) {

		// Id 0 is the id showProgress requests.
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("处理中,请等待......");
			pd = progressDialog;
			break;

		default:
			break;
		}
		return pd;
	}

	/**
	 * 隐藏加载框
	 */
	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Both dismiss and cancel are called on the same dialog; the field keeps the instance
			// so showProgress can show it again.
			progressDialog.cancel();
		}
	}

	/**
	 * 显示加载框
	 */
	protected void showProgress() {
		// Managed dialogs call onCreateDialog only the first time an id is shown, so later calls
		// reuse the same ProgressDialog.
		showDialog(0);
	}

}
