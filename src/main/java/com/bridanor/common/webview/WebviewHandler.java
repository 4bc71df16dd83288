/*
 * Turns messages from WebViewHelper into app actions. msg.what picks the case, and the message
 * Bundle carries the arguments such as url, title or phoneNumber. Which host it talks to depends
 * on the Activity given: listener is set if it implements OnOperatePageListener, fragmentHost if
 * it implements the fragment host interface, and either may be null. Activities are started
 * through start, which goes through the WebViewFragment owning this handler when one exists, so
 * results reach that fragment's onActivityResult; otherwise they go to the activity. The last
 * share helper is kept for getShareUtil.
 */
package com.bridanor.common.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayActivity;
import com.bridanor.app.Constant;
import com.bridanor.app.activity.CameraActivity;
import com.bridanor.app.activity.FileUploadActivity;
import com.bridanor.app.activity.LocateService;
import com.bridanor.app.activity.LoginActivity;
import com.bridanor.app.activity.LoginByPageActivity;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.QrCodeImgActivity;
import com.bridanor.app.activity.SpareActivity;
import com.bridanor.app.activity.TbMainActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.widget.MenuDialog.MenuDialog;
import com.bridanor.common.widget.selectdialog.SingleSelectDialog;

/**
 * 处理WebViewHelper(js)发来的消息：页面在Activity上时交给OnOperatePageListener，
 * 在Fragment宿主上时交给WebViewFragment.OnOperateFragemntListener
 */
public class WebviewHandler extends Handler {
	private static final String TAG = "WebviewHandler";

	private Activity activity;
	private OnOperatePageListener listener;
	private WebViewFragment.OnOperateFragemntListener fragmentHost;
	/**
	 * Replaced on every share message; null until the first one.
	 */
	private ShareUtil shareUtil;

	/**
	 * 页面操作监听
	 */
	public interface OnOperatePageListener {
		void logout();

		void retValue(String data);

		void exitApplication();

		void openLoadPage();

		void closeLoadPage();
	}

	/**
	 * @param activity 页面所在Activity：实现OnOperatePageListener时为页面的监听，实现OnOperateFragemntListener时为Fragment宿主
	 */
	public WebviewHandler(Activity activity, Looper looper) {
		super(looper);
		this.activity = activity;
		// The two checks are independent, so one Activity can fill both fields.
		if (activity instanceof OnOperatePageListener) {
			listener = (OnOperatePageListener) activity;
		}
		if (activity instanceof WebViewFragment.OnOperateFragemntListener) {
			fragmentHost = (WebViewFragment.OnOperateFragemntListener) activity;
		}
	}

	public ShareUtil getShareUtil() {
		return shareUtil;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		GLogUtil.debug(TAG, "handleMessage:" + msg.what);
		switch (msg.what) {
		case WebViewConstant.JS_OPEN_MODULE:
			// When needlogin is "1" and no user id is stored, login opens with RESULT_CODE_OK as
			// the request code, and the fragment refreshes on return. Otherwise a fragment host
			// loads url and detailUrl, or a new ModuleActivity receives the whole bundle.
			if ("1".equals(data.getString("needlogin")) && "".equals(GStore.getInst().getString("userid"))) {
				start(new Intent(activity, LoginActivity.class), Constant.RESULT_CODE_OK);
			} else if (fragmentHost != null) {
				fragmentHost.onLoadUrl(data.getString("url"), data.getString("detailUrl"));
			} else {
				start(new Intent(activity, ModuleActivity.class).putExtras(data), -1);
			}
			break;
		case WebViewConstant.JS_OPEN_INDEX:
		case WebViewConstant.JS_TAB_ORDER:
			openTab(MainActivity.class, data.getInt("tabid"));
			break;
		case WebViewConstant.JS_TOW_PAGE_TAB_ORDER:
			openTab(TbMainActivity.class, data.getInt("tabid"));
			break;
		case WebViewConstant.JS_OPEN_LOGIN:
			start(new Intent(activity, LoginActivity.class), Constant.RESULT_CODE_OK);
			break;
		case WebViewConstant.JS_OPEN_ME_LOGIN:
			start(new Intent(activity, LoginByPageActivity.class), -1);
			break;
		case WebViewConstant.JS_OPEN_LOGOUT:
			// Logout goes to the activity listener first, then to the fragment page owning this
			// handler. With neither, nothing happens.
			if (listener != null)
				listener.logout();
			else if (fragmentPage() != null)
				fragmentPage().logout();
			break;
		case WebViewConstant.JS_SEND_NOTE:
			start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + data.getString("phoneNumber")))
					.putExtra("sms_body", data.getString("content")), -1);
			break;
		case WebViewConstant.JS_MAKE_CALL:
			start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getString("phoneNumber"))), -1);
			break;
		case WebViewConstant.JS_OPEN_PAGE:
			// Opening a detail page exists only on a fragment host; on a plain activity the
			// request is just logged.
			if (fragmentHost != null)
				fragmentHost.onOpenFragemnt();
			else
				GLogUtil.info(TAG, "openPage detail: no detail page on an activity page");
			break;
		case WebViewConstant.JS_SWITCH_PAGE:
			if (fragmentHost != null) {
				fragmentHost.onOpenFragemnt(data.getString("title"), data.getString("url"), data.getString("hflag"),
						data.getString("rflag"));
			} else {
				start(new Intent(activity, SpareActivity.class).putExtras(data).putExtra("BackButton", true), -1);
			}
			break;
		case WebViewConstant.JS_CLOSE_PAGE:
			if (fragmentHost != null)
				fragmentHost.onCloseFragemnt();
			else
				GApplication.getInstance().removeActivity(activity);
			break;
		case WebViewConstant.JS_SELECT_PAGE:
			singleSelect(data.getString("title"), data.getString("keyword"));
			break;
		case WebViewConstant.JS_CLOSE_INPUT:
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the window token of the decor view.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			break;
		case WebViewConstant.JS_OPEN_VIEW:
			try {
				// viewName must be a fully qualified class name; unknown names are logged and
				// ignored.
				start(new Intent(activity, Class.forName(data.getString("viewName"))), -1);
			} catch (ClassNotFoundException e) {
				GLogUtil.error(TAG, "openView: no such view in the app: " + data.getString("viewName"));
			}
			break;
		case WebViewConstant.JS_GO_MAP_ACTIVITY:
			// Builds a geo URI from the stored latitude and longitude, for example
			// "geo:31.2,121.4".
			start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + GStore.getInst().getString(Constant.STORE.LAT)
					+ "," + GStore.getInst().getString(Constant.STORE.LONG))), -1);
			break;
		case WebViewConstant.JS_GO_SCAN_ACTIVITY:
			// The request code GET_CODE matches the scan branch in
			// WebViewFragment.onActivityResult.
			start(new Intent("com.google.zxing.client.android.SCAN"), WebViewConstant.GET_CODE);
			break;
		case WebViewConstant.JS_OPEN_PHOTO:
			start(new Intent(activity, CameraActivity.class).putExtras(data), -1);
			break;
		case WebViewConstant.JS_GO_LOCATE_SERVICE:
			// Started as a service, not an activity, so no result comes back.
			activity.startService(new Intent(activity, LocateService.class).putExtras(data));
			break;
		case WebViewConstant.JS_GO_VOICE_SERVICE:
			// The request code equals the message constant, so onActivityResult can recognize the
			// voice result.
			start(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), WebViewConstant.JS_GO_VOICE_SERVICE);
			break;
		case WebViewConstant.JS_OPEN_SHARE:
			// A new share helper is built and configured for each share message before the share
			// panel opens.
			shareUtil = new ShareUtil(activity);
			shareUtil.configSharePlatforms();
			shareUtil.setShareContent(new ShareModel(data.getString("title"), data.getString("content"),
					data.getString("targetUrl"), data.getString("imageUrl")));
			shareUtil.getUMSocialService().openShare(activity, false);
			break;
		case WebViewConstant.JS_OPEN_LOAD_PAGE:
			if (listener != null)
				listener.openLoadPage();
			else if (fragmentPage() != null)
				fragmentPage().openLoadPage();
			break;
		case WebViewConstant.JS_CLOSE_LOAD_PAGE:
			if (listener != null)
				listener.closeLoadPage();
			else if (fragmentPage() != null)
				fragmentPage().closeLoadPage();
			break;
		case WebViewConstant.JS_GO_QRCODEIMG_ACTIVITY:
			start(new Intent(activity, QrCodeImgActivity.class).putExtra("str", data.getString("str")), -1);
			break;
		case WebViewConstant.JS_CLOSE_GUIDE_PAGE:
			// Closing the guide page opens the main screen first, then removes this activity.
			start(new Intent(activity, MainActivity.class), -1);
			GApplication.getInstance().removeActivity(activity);
			break;
		case WebViewConstant.JS_SAVE_USERINFO:
		case WebViewConstant.JS_SAVE_USERINFO2:
			bindPushUser(data);
			break;
		case WebViewConstant.JS_OPEN_UPLOAD:
			start(new Intent(activity, FileUploadActivity.class).putExtras(data), -1);
			break;
		case WebViewConstant.JS_OPEN_ALIPAY:
			// The request code is the message constant; the fragment builds the page callback from
			// the result extras.
			start(new Intent(activity, PayActivity.class).putExtras(data), WebViewConstant.JS_OPEN_ALIPAY);
			break;
		default:
			// 18 openDialog, 36 openAppView: 应用中没有对应的界面
			GLogUtil.info(TAG, "no action for message " + msg.what);
			break;
		}
	}

	/**
	 * requestCode为-1时不需要返回结果；Fragment宿主上由页面的fragment启动，结果回到该页面
	 */
	private void start(Intent intent, int requestCode) {
		// A missing target app only logs an error, so dial, sms or scan requests then do nothing
		// visible.
		try {
			if (fragmentPage() != null)
				fragmentPage().startActivityForResult(intent, requestCode);
			else
				activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			GLogUtil.error(TAG, "no app for " + intent);
		}
	}

	/**
	 * 切换到主界面的tab页(同页面上的tab菜单)
	 */
	private void openTab(Class<?> mainClass, int tabid) {
		// The tab id is stored under MainTaborder for the main screen to read. REORDER_TO_FRONT
		// brings an existing instance forward instead of creating another.
		GStore.getInst().putObject("MainTaborder", tabid);
		Intent intent = new Intent(activity, mainClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		// tab中的页面随主界面保留
		if (activity.getParent() == null)
			activity.finish();
	}

	/**
	 * 单选：选项为名为keyword的string-array，选中值通过setSelectValue返回页面
	 */
	private void singleSelect(String title, final String keyword) {
		// Options come from the string-array resource named by keyword, and the chosen value is
		// returned under that same keyword. FragmentActivity hosts get a SingleSelectDialog;
		// others get a MenuDialog that is dismissed after a click.
		int arrayId = GResource.getInstance(activity).getArrayId(keyword);
		if (activity instanceof FragmentActivity) {
			SingleSelectDialog.show((FragmentActivity) activity, title, arrayId, null,
					new SingleSelectDialog.SingleSelectDialogCallback() {
						@Override
						public void listItemClick(String value, int selectid) {
							setSelectValue(keyword, value);
						}

						@Override
						public void cancel(View view) {
						}
					});
		} else {
			final MenuDialog dialog = new MenuDialog(activity, arrayId);
			dialog.setHeaderTitle(title);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setSelectValue(keyword, (String) parent.getItemAtPosition(position));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void setSelectValue(String keyword, String value) {
		// Targets the activity's WebView when listener is a WebViewActivity, otherwise the owning
		// fragment's. A short-lived WebViewHelper pushes the value into the page.
		WebView webView = listener instanceof WebViewActivity ? ((WebViewActivity) listener).getWebView()
				: fragmentPage().mWebView;
		new WebViewHelper(webView, this).setSelectValue(keyword, value);
	}

	/**
	 * Fragment宿主上发出消息的页面(持有本handler的WebViewFragment)
	 */
	private WebViewFragment fragmentPage() {
		// Finds the fragment whose mhandler is this exact instance, so several WebViewFragments on
		// one activity each get their own results. Returns null for a non-FragmentActivity or when
		// there is no match.
		if (activity instanceof FragmentActivity) {
			// instanceof is false for null, so null entries in the fragment list are skipped.
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (f instanceof WebViewFragment && ((WebViewFragment) f).mhandler == this)
					return (WebViewFragment) f;
			}
		}
		return null;
	}

	/**
	 * 用户信息绑定到推送服务
	 */
	private void bindPushUser(Bundle data) {
		HttpParam<ReturnResult> param = new HttpParam<ReturnResult>();
		// Every bundle key is forwarded as a parameter read with getString, so non-string values
		// arrive as null.
		for (String key : data.keySet()) {
			param.putMapParams(key, data.getString(key));
		}
		param.setFuncid("setUserInfo");
		param.setFinalUrl(Constant.PUSHSERVER + "/bind.do");
		PushTask task = new PushTask(activity);
		task.setCallback(new CallBackListener() {
			@Override
			public void callBack(ReturnResult result) {
				// The bind result is only logged; no state changes.
				GLogUtil.info(TAG, "setUserInfo:" + result.getCode() + " " + result.getErrmsg());
			}
		});
		task.execute(param);
	}

	private class PushTask extends BaseAsyncTask {
		public PushTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}
}
