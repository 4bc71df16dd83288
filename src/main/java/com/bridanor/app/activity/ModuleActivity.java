/*
 * Hosts web pages in fragments inside a sliding menu: a main page from the intent url, a
 * right-side menu, and detail pages that slide over the main one on a back stack. Fragments call
 * back through the listener methods to open, close or reload pages. logintype marks that the main
 * url is a login page. When a detail is opened from it, detailtype takes over that mark, and
 * closing the detail restores logintype. Back and close pop every detail at once and tell the main
 * page to refresh; with nothing stacked, they hand over to the application-level back.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.common.widget.slidingmenu.SlidingMenu;
import com.bridanor.ykg.R;

public class ModuleActivity extends FragmentActivity implements
		WebViewFragment.OnOperateFragemntListener {

	private static final String TAG = ModuleActivity.class.getSimpleName();

	private SlidingMenu slidingMenu;
	private MainFragment mainFragment = null;
	private DetailFragment detailFragment = null;
	private RightFragment rightFragment;
	private boolean isCanBack = false;

	private boolean logintype = false;
	private boolean detailtype = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setContentView(R.layout.module_activity);
		GApplication.getInstance().addActivity(ModuleActivity.this);
		// The window resizes for the soft keyboard, and the keyboard starts hidden.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		isCanBack = intent.getBooleanExtra("BackButton", true);

		slidingMenu = ((SlidingMenu) findViewById(R.id.slidingMenu));
		slidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.module_right_frame, null));
		slidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.module_center_frame, null));
		initRightFragment();

		Bundle bundle = new Bundle();
		bundle.putString("url", intent.getStringExtra("url"));

		// Any url containing login.html, for example one ending in login.html?from=menu, marks the
		// main page as a login page.
		if (intent.getStringExtra("url").indexOf("login.html") != -1)
			logintype = true;
		else
			logintype = false;
		bundle.putString("title", intent.getStringExtra("title"));
		bundle.putString("hflag", intent.getStringExtra("hflag"));
		bundle.putString("rflag", intent.getStringExtra("rflag"));

		findView(bundle);

		// 详情页打开
		String detailUrl = intent.getStringExtra("detailUrl");
		// A detail is prepared only for a non-blank url other than the bare asset folder path. It
		// is created with arguments but not added until onOpenFragemnt() is called.
		if (detailUrl != null && !"".equals(detailUrl.trim())
				&& !"file:///android_asset/m/".equals(detailUrl.trim())) {
			Bundle detailBundle = new Bundle();
			detailBundle.putString("detailUrl", detailUrl);
			detailBundle.putString("detailTitle", "详情");
			initDetailFragment(detailBundle);
		}
	}

	/**
	 * Reuses a "main" fragment the manager already holds and adds it only if not yet added, so the
	 * main page is not duplicated. A reused fragment keeps its earlier arguments, not this bundle.
	 */
	private void findView(Bundle bundle) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// 查找首页
		mainFragment = (MainFragment) manager.findFragmentByTag("main");
		if (mainFragment == null) {
			mainFragment = new MainFragment();
			mainFragment.setArguments(bundle);
			GLogUtil.debug(TAG, "new MainFragment");
		}
		if (!mainFragment.isAdded()) {
			ft.add(R.id.page_container, mainFragment, "main");
			ft.commit();
		}
	}

	private void initDetailFragment(Bundle bundle) {
		detailFragment = (DetailFragment) getSupportFragmentManager()
				.findFragmentByTag("detail");
		if (detailFragment == null) {
			detailFragment = new DetailFragment();
			detailFragment.setArguments(bundle);
		}
	}

	/**
	 * Each onCreate puts a new right fragment in place of whatever the right frame holds.
	 */
	private void initRightFragment() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		rightFragment = new RightFragment();
		ft.replace(R.id.right_frame, rightFragment);
		ft.commit();
	}

	/**
	 * Precondition: detailFragment is set, either by initDetailFragment or by an earlier open.
	 * Once it is added, a repeat call commits nothing.
	 */
	public void onOpenFragemnt() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
				R.anim.back_left_in, R.anim.back_right_out);
		if (!detailFragment.isAdded()) {
			ft.add(R.id.page_container, detailFragment, "detail");
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Only one fragment tagged "detail" is stacked here. If the manager already holds one, the
	 * page opens in a new SpareActivity instead, with the same values passed as extras.
	 */
	public void onOpenFragemnt(String detailTitle, String detailUrl,
			String hflag, String rflag) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// 查找详情页
		detailFragment = (DetailFragment) manager.findFragmentByTag("detail");
		if (detailFragment == null) {
			GLogUtil.info(TAG, "open detailFragment");
			Bundle bundle = new Bundle();
			bundle.putString("detailUrl", detailUrl);
			bundle.putString("title", detailTitle);
			bundle.putString("hflag", hflag);
			bundle.putString("rflag", rflag);
			detailFragment = new DetailFragment();
			detailFragment.setArguments(bundle);
			// Opening a detail over the login page moves the login mark into detailtype until the
			// detail is closed.
			if (logintype) {
				detailtype = true;
				logintype = false;
			}

			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.back_left_in, R.anim.back_right_out);
			// The fragment was just created, so isAdded is false and it is added with an unnamed
			// back stack entry that back and close pop.
			if (!detailFragment.isAdded()) {
				ft.add(R.id.page_container, detailFragment, "detail");
				ft.addToBackStack(null);
				ft.commit();
			}
		} else {
			GLogUtil.info(TAG, "open SecondLevelActivity");
			Intent intent = new Intent(ModuleActivity.this,
					SpareActivity.class);
			intent.putExtra("url", detailUrl);
			intent.putExtra("title", detailTitle);
			intent.putExtra("BackButton", true);
			intent.putExtra("hflag", hflag);
			intent.putExtra("rflag", rflag);
			startActivity(intent);
		}
	}

	/**
	 * Pops all back stack entries at once, so several stacked details close together; refresh();
	 * is posted to the main page before the pop.
	 */
	public void onCloseFragemnt() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			if (detailFragment != null)
				detailFragment.clearReOpenurl();
			GLogUtil.debug(TAG, "onCloseFragemnt back to list " + count);
			mainFragment.post("refresh();");

			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			if (mainFragment != null && logintype == true) {
				mainFragment.onRefresh();
			}
			// Restores the login mark that opening a detail moved into detailtype.
			if (detailtype == true) {
				detailtype = false;
				logintype = true;
			}
		} else {
			// With nothing stacked, the close request goes to the application-level back.
			if (mainFragment != null)
				mainFragment.clearReOpenurl();
			GApplication.getInstance().back();
		}
	}

	// 返回键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// With a detail stacked and logintype false, back pops every detail, posts refresh(); to
		// the main page and reports the key handled. With logintype true, the key goes to the else
		// branch; count is above zero there, so only the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && count > 0 && logintype != true) {
			if (detailFragment != null)
				detailFragment.clearReOpenurl();
			mainFragment.post("refresh();");
			GLogUtil.debug(TAG, "back to list " + count);

			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			if (mainFragment != null && logintype == true)
				mainFragment.onRefresh();

			if (detailtype == true) {
				detailtype = false;
				logintype = true;
			}
		} else {
			// Back with no detail open runs application-level back before the default key handling;
			// other keys (volume, menu) get only the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && count == 0) {
				if (mainFragment != null)
					mainFragment.clearReOpenurl();
				GApplication.getInstance().back();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void onDestroy() {
		mainFragment = null;
		detailFragment = null;
		super.onDestroy();
	}

	/**
	 * Showing the right menu also pops every stacked detail; logintype and detailtype are not
	 * changed here.
	 */
	public void onOpenRightFragemnt() {
		slidingMenu.showRightView();
		// 清理后退堆栈
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onLoadUrl(String mainUrl, String detailUrl) {
		if (mainFragment != null && mainUrl != null)
			mainFragment.loadUrl(mainUrl);
		if (detailFragment != null && detailUrl != null)
			detailFragment.loadUrl(detailUrl);
		this.onOpenRightFragemnt();
	}

	@Override
	protected void onResume() {
		// Posts bdjReflush(); to the main page on each resume.
		if (mainFragment != null)
			mainFragment.post("bdjReflush();");
		// A detail prepared from the "detailUrl" extra has no page until it is opened.
		if (detailFragment != null && detailFragment.isAdded())
			detailFragment.post("bdjReflush();");
		super.onResume();
	}
}
