package com.bridanor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.webview.WebViewFragment;
import com.bridanor.ykg.R;

/**
 * Right-side menu fragment that loads the local rightmenu.html page into a web view. The hosting
 * activity must implement OnOperateFragemntListener, which onAttach stores as mCallback before the
 * parent attach runs. The view reuses the shared web page layout with its title bar hidden.
 */
public class RightFragment extends WebViewFragment {

	private static final String TAG = RightFragment.class.getSimpleName();
	private String url = "rightmenu.html";
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// A host of any other type fails at once with a ClassCastException naming the
			// activity.
			mCallback = (OnOperateFragemntListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewFragemntListener");
		}
		super.onAttach(activity);  
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_webview_layout, null);

		findView(view);

		return view;
	}

	private void findView(View view) {
		LinearLayout ll_common_webview =(LinearLayout) view.findViewById(R.id.ll_common_webview);
		// The page container is fixed at 450 pixels wide and fills the parent's height.
		ll_common_webview.setLayoutParams(new LinearLayout.LayoutParams(450, LinearLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.common_title_bar);
		relativeLayout.setVisibility(View.GONE);
		WebView webview = (WebView) view.findViewById(R.id.gd_webview);
		setWebView(webview);
		
		loadUrl(CommonUtil.getLocalPage(url));
		
	}
}
