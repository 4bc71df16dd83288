/*
 * Logs a user in with a name and password form. The login button builds an HttpParam with the
 * device UUID, user id and password, then runs it through GetAllResourceTask. The response returns
 * through callBackListener into loginStatus. On success the user fields go to GStore and
 * UserInfoManager, a NEED_SET_LOCALSTORAGE broadcast is sent, the remember-name choice is saved,
 * and back() returns Constant.RESULT_CODE_OK. The title's right text opens the registration page,
 * and every Back path returns RESULT_CANCELED.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.ykg.R;

public class LoginActivity extends BaseActivity {

	protected static final String TAG = "LoginActivity";
	protected TextView mRightTitleText;
	private EditText etName;
	private EditText etPassword;
	private CheckBox checkBox;
	private PreferenceUtil mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.login_activity);
		this.mPreference = PreferenceUtil.getInstance(this);
		this.etName = (EditText) this.findViewById(R.id.et_login_name);
		this.etPassword = (EditText) this.findViewById(R.id.et_login_password);
		this.checkBox = (CheckBox) this.findViewById(R.id.ckb_login_saveInfo);

		this.mRightTitleText = (TextView) this
				.findViewById(R.id.common_title_tv_right);
		this.setTitleRightButtonVisible(false);
		this.setTitleBackButtonVisible(true);
		super.setBarTitle("登录");
		final Button btn = (Button) findViewById(R.id.btn_login);
		btn.setText("登录");
		btn.setOnClickListener(viewOnClickListener);
		// The login button and the title's right text share viewOnClickListener, which tells them
		// apart by view id.
		mRightTitleText.setOnClickListener(viewOnClickListener);

	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.common_title_tv_right:
				register();
				break;

			case R.id.btn_login:
				login();
				break;
			}
		}
	};

	/**
	 * Adds nothing to BaseAsyncTask except an empty onCancel, so cancelling a login takes no extra
	 * action here.
	 */
	private class GetAllResourceTask extends BaseAsyncTask {

		/*
		 * 初始化基类AsyncTask
		 * 
		 * @param context 当前页面实例
		 */
		public GetAllResourceTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {

		}

	}

	/**
	 * 回调
	 */
	private CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void callBack(ReturnResult resultData) {
			loginStatus(resultData);
		}
	};

	public void login() {
		// The progress dialog stays up until loginStatus dismisses it when the callback arrives.
		showProgress("正在验证信息，请等待......");
		HttpParam httpParam = new HttpParam();
		GetAllResourceTask getTask = new GetAllResourceTask(LoginActivity.this);
		getTask.setCallback(callBackListener);

		httpParam.putMapParams("uuid", DeviceUtil.UUID);

		httpParam.putMapParams("userid", etName.getText().toString());
		// When Constant.PLATFROM is "sg", the password is sent as typed. On every other platform,
		// only its MD5 from MD5Util is sent.
		if ("sg".equals(Constant.PLATFROM)) {
			httpParam.putMapParams("pwd", etPassword.getText().toString());

		} else {
			httpParam.putMapParams("pwd",MD5Util.toMD5(etPassword.getText().toString()));
		}
		// The platform name prefixes the endpoint; PLATFROM "sg" gives ECSERVER + "/m/sglogin.do".
		httpParam.setFinalUrl(Constant.ECSERVER+"/m/"+Constant.PLATFROM+"login.do");
		httpParam.setFuncid("LOGIN");// 加单独Funcid

		getTask.execute(httpParam);

	}

	public void register() {

		// Registration is a local HTML page shown inside TabBarActivity, passed as the detailUrl,
		// url and title extras.
		Intent intent = new Intent(this, TabBarActivity.class);
		intent.putExtra("detailUrl", "register.html");
		intent.putExtra("url", "file:///android_asset/m/register.html");
		intent.putExtra("title", "注册");
		startActivity(intent);
	}

	private void loginStatus(ReturnResult resultData) {
		// Dismissed first so every outcome, including failure, clears the progress dialog.
		dismissProgress();
		// Only code "1" counts as success; any other code shows the server's error message.
		if ("1".equals(resultData.getCode())) {
			HttpResult httpResult = new HttpResult();
			String json = resultData.getSdata();
			// A success with null or empty Sdata does nothing more: no toast, no stored user, and
			// the screen stays open.
			if (resultData.getSdata() != null
					&& !"".equals(resultData.getSdata())) {
				//如果返回来的httpResult里面包含数据 那么验证成功 取值请访问httpResult

				// 取到Sdata里的值，再进json组解析
				GStore.getInst().putObject("hydm",
						httpResult.getVal(json, "hydm"));
				GStore.getInst().putObject("userid",
						httpResult.getVal(json, "userid"));
				GStore.getInst().putObject("username",
						httpResult.getVal(json, "username"));
				GStore.getInst().putObject("shopno",
						httpResult.getVal(json, "shopno"));
				// The hyname key is filled from the mbname field of the response.
				GStore.getInst().putObject("hyname",
						httpResult.getVal(json, "mbname"));
				GStore.getInst().putObject("tokenid",
						httpResult.getVal(json, "tokenid"));
				// The same values also build the UserInfoModel held by UserInfoManager, with two
				// of its fields left null.
				UserInfoManager.getInstance().setUser(new UserInfoModel(httpResult.getVal(json, "userid"), null,
						httpResult.getVal(json, "username"), null, httpResult.getVal(json, "hydm"),
						httpResult.getVal(json, "mbname"), httpResult.getVal(json, "tokenid")), false);
				sendBroadcast(new Intent("NEED_SET_LOCALSTORAGE"));

				Toast.makeText(this, "登录成功!", Toast.LENGTH_SHORT).show();
				// Remember-name: a checked box saves the trimmed name and an unchecked one clears
				// it. onResume reads both values back.
				if (checkBox.isChecked()) {
					mPreference.setLoginName(etName.getText().toString().trim());
				} else {
					mPreference.setLoginName("");
				}
				mPreference.setIsSaveInfo(checkBox.isChecked());
				back(Constant.RESULT_CODE_OK);
			}

		} else {
			Toast.makeText(this, resultData.getErrmsg(), Toast.LENGTH_SHORT)
					.show();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the saved checkbox state each time the screen shows, and prefills the name only
		// when the box is checked.
		this.checkBox.setChecked(this.mPreference.isSaveInfo());
		if (this.checkBox.isChecked()) {
			this.etName.setText(this.mPreference.getLoginName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back reports RESULT_CANCELED through back() before the default handling also sees
			// the key.
			back(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Does not call super; closing is left to back().
		back(RESULT_CANCELED);
	}

	private void back(int resultCode) {
		Intent intent = new Intent();
		// The result carries an empty intent, so only the code tells the caller how login ended.
		setResult(resultCode, intent);
		// The activity is removed through GApplication instead of by calling finish here.
		GApplication.getInstance().removeActivity(this);
	}

}
