/*
 * Base activity that registers itself with GApplication in onCreate and reports back presses to
 * it. It supplies title-bar, progress-dialog, toast, alert and intent-parameter helpers. Title
 * views are found by resource name through GResource, so the layout must contain
 * common_title_tv_text, common_title_btn_right and common_title_btn_back, and setContentView must
 * run before the title setters. The progress dialog is managed dialog id 0: showProgress stores
 * the message, then showDialog(0) reaches onCreateDialog. The single toast field means each new
 * toast cancels the one before it.
 */
package com.bridanor.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.Page;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.view.OnSingleClickListener;

import java.util.UUID;

public class BaseActivity extends Activity {

	private boolean mTitleVisible;
	protected TextView mTitleText;
	private boolean mTitleRightButtonVisible;
	private Button mTitleRightButton;
	private boolean mTitleBackButtonVisible;
	private LinearLayout mTitleBackButton;
	private Toast toast;



	protected String callId;
	protected boolean isLoading;
	protected Page page = new Page();
	private ProgressDialog progressDialog;
	private String progressMsg = "努力加载中......";

	public BaseActivity() {
		mTitleVisible = true;
		mTitleRightButtonVisible = false;
		mTitleBackButtonVisible = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GApplication.getInstance().addActivity(this);
	}

	/**
	 * findViewById returns null before the content view is set or when the layout lacks the view;
	 * the text is then ignored.
	 */
	protected void setBarTitle(String name) {
		this.mTitleVisible = true;
		this.mTitleText = (TextView) findViewById(GResource.getInstance()
				.getViewId("common_title_tv_text"));
		if (this.mTitleText != null)
			this.mTitleText.setText(name);
	}

	/**
	 * Hook run by the right title button's click listener; it does nothing here, so subclasses
	 * override it.
	 */
	protected void onRightButtonClick() {
	}

	/**
	 * Has an effect only after setTitleRightButtonVisible(true) has looked up the button;
	 * otherwise the flag is false and nothing changes.
	 */
	protected void setRightButtonText(String buttonText) {
		if (this.mTitleRightButtonVisible)
			mTitleRightButton.setText(buttonText);
	}

	protected void setRightButtonImg(String imageName) {
		if (this.mTitleRightButtonVisible) {
			mTitleRightButton.setBackgroundResource(GResource.getInstance()
					.getDrawableId(imageName));
			mTitleRightButton.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// GApplication is told first, then the default handling finishes the activity.
		GApplication.getInstance().back();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void back() {
		onBackPressed();
	}

	public void generateCallId() {
		// Each call replaces the id with a new random UUID string.
		this.callId = UUID.randomUUID().toString();
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public boolean isTitleRightButtonVisible() {
		return mTitleRightButtonVisible;
	}

	public void setTitleRightButtonVisible(boolean rightButtonVisible) {
		this.mTitleRightButtonVisible = rightButtonVisible;
		// The button is looked up again on each call, and its click is routed to
		// onRightButtonClick through OnSingleClickListener.
		mTitleRightButton = (Button) findViewById(GResource.getInstance(this)
				.getViewId("common_title_btn_right"));
		if (mTitleRightButtonVisible && mTitleRightButton != null) {
			mTitleRightButton.setVisibility(View.VISIBLE);
			mTitleRightButton.setOnClickListener(new OnSingleClickListener() {

				public void doOnClick(View v) {
					onRightButtonClick();
				}

			});
		} else if (!mTitleRightButtonVisible && mTitleRightButton != null) {
			mTitleRightButton.setVisibility(View.GONE);
		}
	}

	public boolean isTitleBackButtonVisible() {
		return mTitleBackButtonVisible;
	}

	public void setTitleBackButtonVisible(boolean backButtonVisible) {
		this.mTitleBackButtonVisible = backButtonVisible;
		mTitleBackButton = (LinearLayout) findViewById(GResource.getInstance(this)
				.getViewId("common_title_btn_back"));
		// Passing false records the flag but leaves the view as it is; only true shows the button
		// and attaches the back action.
		if (backButtonVisible) {
			mTitleBackButton.setVisibility(View.VISIBLE);
			mTitleBackButton.setOnClickListener(new OnSingleClickListener() {

				public void doOnClick(View v) {
					back();
				}
			});
		}
	}

	public boolean isTitleVisible() {
		return mTitleVisible;
	}

	public void setTitleVisible(boolean titleVisible) {
		// Only the flag changes; no view is touched.
		mTitleVisible = titleVisible;
	}





	public int getIntParam(String name) {
		return getIntParam(name, 0);
	}

	public int getIntParam(String name, int defaultValue) {
		Intent intent = getIntent();
		// With a data Uri the value comes from the query, and a missing or non-numeric "?id=abc"
		// gives defaultValue. Without a Uri, getIntExtra applies the default.
		int result = defaultValue;
		try {
			Uri uri = intent.getData();
			if (uri == null) {
				result = intent.getIntExtra(name, defaultValue);
			} else {
				String resultstring = uri.getQueryParameter(name);
				result = Integer.parseInt(resultstring);
			}
		} catch (Exception e) {
		}
		return result;
	}


	private void quitPost() {
		try {
			// System.gc only asks the runtime to collect; it does not force a collection.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitApplication() {
		quitPost();
		GApplication.getInstance().exit();
	}

	public void alert(Context context, String str) {
		// A null or empty message shows nothing; the dialog has one button, which dismisses it.
		if (str != null && !"".equals(str))
			new AlertDialog.Builder(context).setTitle("警告").setMessage(str).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Activity caches managed dialogs, so this case runs only the first time id 0 is shown;
		// later showDialog(0) calls reuse the same dialog.
		case 0:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage(this.progressMsg);
			// The message is reset after use, so a later creation without showProgress(msg) shows
			// the default text.
			this.progressMsg = "努力加载中......";
			dialog = this.progressDialog;
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	protected void setMsgProgress(String msg){
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}
	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	protected void showProgress(String msg) {
		// The message must be stored before showDialog, because onCreateDialog reads progressMsg.
		this.progressMsg = msg;
		showProgress();

	}

	protected void showProgress() {
		this.showDialog(0);
	}

	public void setCustomDialogSize(Dialog currentDialog) {
		Window window = currentDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Only the width is changed, set to 80% of the display: a 1080-pixel display gives 864.
		lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		window.setAttributes(lp);
	}

	public boolean isConnectNet() {
		return NetworkManager.getInstance().isNetworkAvailable(this);

	}


	public void cancelToast() {
		// Cancelling the previous toast makes rapid calls replace it instead of queueing behind
		// it.
		if (toast != null) {
			toast.cancel();
		}
	}

	public void showToast(int rId) {
		cancelToast();
		toast = Toast.makeText(getApplicationContext(), rId, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToast(String content) {
		cancelToast();
		toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
		toast.show();
	}



}
