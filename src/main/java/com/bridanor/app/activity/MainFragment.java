/*
 * Shows a web page inside a fragment with a title bar, a loading animation with a random prompt, a
 * back button, a refresh button and a drop-down menu of tab names. setArguments supplies the
 * title, the URL and the hflag/rflag switches. The URL is loaded once the host activity is
 * created; if none was given, the "mainurl" preference written by onSaveInstanceState is used. The
 * host activity must implement OnOperateFragemntListener, which the back button calls. Picking a
 * menu entry stores its position as "MainTaborder" and brings MainActivity forward, which selects
 * that tab in its onResume.
 */
package com.bridanor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.ykg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页fragement
 * 
 * 
 */
public class MainFragment extends WebViewFragment {

	private static final String TAG = MainFragment.class.getSimpleName();

	private String url;

	/**
	 * Used only when headers are hidden globally: "0" shows this fragment's title bar and "1"
	 * hides it.
	 */
	private String hflag;

	private SpinerPopWindow mSpinerPopWindow;

	private List<String> nameList = new ArrayList<String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewFragment#setArguments(android.os
	 * .Bundle)
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// title and rflag are fields of WebViewFragment, while url and hflag belong to this class.
		// With null args the fields keep their previous values and only an error is logged.
		if (args != null) {
			title = args.getString("title");
			url = args.getString("url");
			hflag = args.getString("hflag");
			rflag = args.getString("rflag");
		} else {
			GLogUtil.error(TAG, "args is nul");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewFragment#onAttach(android.app.Activity
	 * )
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast fails at attach time, so a host without the listener is reported here
			// rather than at the first back-button click.
			mCallback = (OnOperateFragemntListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOpenAndBackFragemntListener");
		}
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. findView wires every widget before the view is returned, so
		// fields such as titleTv are set before onActivityCreated runs.
		View view = inflater.inflate(R.layout.common_webview_layout, null);
		findView(view);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewFragment#onActivityCreated(android
	 * .os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null url means no argument supplied one; the value saved under "mainurl" by
		// onSaveInstanceState is used instead.
		if (url == null) {
			url = PreferenceUtil.getInstance(GApplication.getContext())
					.getString("mainurl");
		}
		loadUrl(url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bridanor.common.webview.WebViewFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * reflect widget name
	 * 
	 * @param view
	 * 
	 */
	private void findView(View view) {
		titleTv = (TextView) view.findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);

		errPrompt = (TextView) view.findViewById(R.id.errPrompt);
		rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);
		tv_transparent = (Button) view.findViewById(R.id.tv_transparent);
		imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);
		friendlyPrompt = (TextView) view.findViewById(R.id.friendlyPrompt);

		// 随机生成一个数字，范围为1到随机集合的长度
		@SuppressWarnings("unchecked")
		HashMap<Integer, String> promptMap = (HashMap<Integer, String>) GStore
				.getInst().getObject("prompt");
		if (promptMap != null) {
			// Picks a key from 1 to size. Math.random() lies in [0,1), so with the one-entry map
			// from MainActivity.initPrompt, (int)(r*1) is 0 and the key is 1. Keys must run
			// contiguously from 1, or a pick can return null.
			int randomNum = (int) (Math.random() * promptMap.size()) + 1;
			// 根据随机生成的数字取出集合中的数据
			String randomPrompt = promptMap.get(randomNum);
			friendlyPrompt.setText(randomPrompt);
		}

		imgPrompt = (ImageView) view.findViewById(R.id.img_Prompt);
		// The image's background must be an AnimationDrawable, or this cast throws; the animation
		// starts as soon as the view is built.
		AnimationDrawable animationDrawable = (AnimationDrawable) imgPrompt
				.getBackground();
		animationDrawable.start();

		titleBar = (RelativeLayout) view.findViewById(R.id.common_title_bar);

		// With headers enabled globally, the bar keeps its layout visibility and hflag is ignored.
		// Otherwise the bar is hidden unless hflag is "0".
		if (!Constant.IS_DISPLAY_HEADER) {
			titleBar.setVisibility(View.GONE);
			if ("0".equals(hflag)) {
				titleBar.setVisibility(View.VISIBLE);
			}

			if ("1".equals(hflag)) {
				titleBar.setVisibility(View.GONE);
			}
		}

		LinearLayout btnBack = (LinearLayout) view
				.findViewById(R.id.common_title_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mCallback.onCloseFragemnt();
			}
		});

		// The positions in this list are stored directly as tab indexes, so the resource's order
		// must match MainActivity's tab order.
		String[] names = getResources().getStringArray(R.array.tab_name);
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}

		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mSpinerPopWindow.refreshData(nameList, 0);

		btn_menu = (LinearLayout) view.findViewById(R.id.btn_menu);
		if (btn_menu != null) {
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The width is computed at click time from the laid-out title bar; a
					// 1080-pixel bar gives a menu 1080*2/5 = 432 pixels wide.
					mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
					mSpinerPopWindow.showAsDropDown(btn_menu);
				}
			});

		}

		btn_refresh = (LinearLayout) view.findViewById(R.id.btn_refresh);
		if (btn_refresh != null) {
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rflag "1" asks the page to reload its own content through its loadPage()
					// JavaScript function; any other value reloads the whole WebView.
					if (rflag != null && "1".equals(rflag)) {
						GLogUtil.debug(TAG, "rflag" + rflag);
						helper.post("loadPage()");
					} else {
						mWebView.reload();
					}

				}
			});

		}

		mSpinerPopWindow
				.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						if (pos >= 0 && pos <= nameList.size()) {
							// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity
							// forward instead of creating another one. Its onResume then reads the
							// stored position and selects that tab, and the current activity is
							// finished.
							GStore.getInst().putObject("MainTaborder", pos);
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							getActivity().finish();
						}
					}
				});

		WebView webview = (WebView) view.findViewById(R.id.gd_webview);
		// The WebView is handed to the base class last, after all other widgets are wired.
		setWebView(webview);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewFragment#initWidgetActions(android
	 * .view.View)
	 */
	@Override
	protected void initWidgetActions(View view) {
		super.initWidgetActions(view);
	}

	/**
	 * call js
	 * 
	 * @param method
	 */
	public void post(String method) {
		GLogUtil.debug(TAG, "post");
		// Forwards a JavaScript call string such as "loadPage()" to the page through the base
		// class helper.
		helper.post(method);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current url so onActivityCreated can fall back to it when no argument supplies
		// one.
		PreferenceUtil.getInstance(GApplication.getContext()).saveString("mainurl", url);
	}
	
	
	  
}
