/*
 * Shows a web page inside WebViewFragment, configured from the arguments bundle: title, page URL,
 * whether to show the title bar and how the refresh button reloads. setArguments stores these
 * values, and onAttach requires the host activity to implement OnOperateFragemntListener.
 * onCreateView then wires up the title bar, prompt views, menu popup and refresh button through
 * findView, and onActivityCreated loads the URL. onSaveInstanceState writes the URL to
 * preferences, and it is read back when no URL was passed, so the same page reopens. Choosing a
 * menu entry stores the tab position in GStore and brings MainActivity forward.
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
 * webview展示的主控制
 */
public class DetailFragment extends WebViewFragment
{
	private static final String TAG = DetailFragment.class.getSimpleName();
	/**
	 * Drop-down menu of tab names, rebuilt each time findView runs.
	 */
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Backs the menu and bounds the positions accepted in onItemClick.
	 */
	private List<String> nameList = new ArrayList<String>();
	
    /**
     * 传入参数
     */
    private String url;
    private String hflag;

	/**
	 * Reads the values as the arguments are attached; title and rflag are inherited fields. A
	 * missing key gives null, which the checks in findView and the refresh handler treat as no
	 * flag set.
	 */
	@Override
    public void setArguments(Bundle args)
    {
        super.setArguments(args);

        if (args != null)
        {
            // 页面标题
            title = args.getString("title");
            // 页面url
            url = args.getString("detailUrl");
            // 是否展示title栏  0：展示；1：隐藏
            hflag = args.getString("hflag");
            // 是否可需要重刷新新html  0：不需要；1：需要   即需要filter操作
            rflag = args.getString("rflag");
        }
        else
        {
            GLogUtil.error(TAG, "args is nul");
        }
    }
	
	/**
	 * The cast is done before super.onAttach, so a host without the listener fails at attach time
	 * with a message naming the activity. mCallback is used later by the back button.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
	    try
        {
            mCallback = (WebViewFragment.OnOperateFragemntListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnNewFragemntListener");
        }
		super.onAttach(activity);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	    // 加载浏览器界面
		View view = inflater.inflate(R.layout.common_webview_layout, null);
		
		// 初始化界面控件
		findView(view);
    	
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
			super.onActivityCreated(savedInstanceState);
			// When no URL came in the arguments, the one saved under "dtlurl" by
			// onSaveInstanceState is used.
			if(url == null)
			{
				url = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getString("dtlurl");
			}
			loadUrl(url);
	}
    
    private void findView(View view)
    {
        titleTv = (TextView)view.findViewById(R.id.common_title_tv_text);
        titleTv.setText(title);
        
        errPrompt = (TextView)view.findViewById(R.id.errPrompt);
        
        rl_refresh = (RelativeLayout)view.findViewById(R.id.rl_refresh);
        tv_transparent = (Button)view.findViewById(R.id.tv_transparent);
        imgPrompt = (ImageView) view .findViewById(R.id.img_Prompt);
        friendlyPrompt = (TextView)view.findViewById(R.id.friendlyPrompt);
        
		@SuppressWarnings("unchecked")
		HashMap<Integer,String> promptmap = (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
		if(promptmap != null)
		{
			// Picks a key from 1 to size inclusive. Math.random() is below 1, so with 5 prompts
			// the product is below 5, the cast gives 0–4 and adding 1 gives 1–5. The map's keys
			// must run from 1 to its size, or the text is null.
			int select = (int)(Math.random()*promptmap.size())+1;
			String randomPrompt = promptmap.get(select);
			friendlyPrompt.setText(randomPrompt);
		}
		
	

        // 帧布局动画
        imgPrompt = (ImageView) view .findViewById(R.id.img_Prompt);
        // The cast requires the image's background to be an AnimationDrawable, and the frame
        // animation starts as soon as the view is built.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgPrompt.getBackground();
        animationDrawable.start();

        
        titleBar = (RelativeLayout)view.findViewById(R.id.common_title_bar);
        // 配置文件中是否显示标题栏
        if(!Constant.IS_DISPLAY_HEADER)
        {
            titleBar.setVisibility(View.GONE);
            // 页面上是否显示标题栏
            if("0".equals(hflag))
            {
                titleBar.setVisibility(View.VISIBLE);
            }
            if("1".equals(hflag))
            {
                titleBar.setVisibility(View.GONE);
            }   
        }
        
        LinearLayout backButton = (LinearLayout)view.findViewById(R.id.common_title_btn_back);
        backButton.setVisibility(View.VISIBLE);
        // Back asks the host activity, through mCallback, to close this fragment.
        backButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v) 
            {
                mCallback.onCloseFragemnt();
            }   
        });
        
        String tabName[] = getResources().getStringArray(R.array.tab_name);
        // The view is built again when this fragment is opened again, so the list starts empty.
        nameList.clear();
        for (int i = 0; i < tabName.length; i++) 
        {
            nameList.add(tabName[i]);
        }
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.refreshData(nameList,0);
        btn_menu = (LinearLayout) view.findViewById(R.id.btn_menu);
        if (btn_menu != null) 
        {
            btn_menu.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // The width is set on each click to two fifths of the title bar's current
                    // width, which is known only after layout. Example: a 1080-pixel bar gives a
                    // 432-pixel menu.
                    mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 /5 );
                    mSpinerPopWindow.showAsDropDown(btn_menu);
                }
            });
        }
        btn_refresh = (LinearLayout) view.findViewById(R.id.btn_refresh);
        if (btn_refresh != null)
        {
            btn_refresh.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    // With rflag "1", "loadPage()" is posted through helper so the page refreshes
                    // itself. Any other value reloads the whole WebView.
                    if(rflag != null && "1".equals(rflag))
                    {
                        GLogUtil.debug(TAG, "rflag" + rflag);
                        helper.post("loadPage()");
                    }
                    else
                    {
                        mWebView.reload();
                    }   
                }
            });
        }
        
        mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener()
        {
            @Override
            public void onItemClick(int pos) 
            {
                if (pos >= 0 && pos <= nameList.size()) 
                {
                    // 切换tab页
                    GStore.getInst().putObject("MainTaborder", pos);
                    Intent intent = new Intent(getActivity(),MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    // 关闭当前的页面
                    getActivity().finish();
                }
            }
        });
        
        // The WebView is handed to the base class at the end of findView, so it is in place before
        // onActivityCreated calls loadUrl.
        WebView webview = (WebView) view.findViewById(R.id.gd_webview);
        setWebView(webview);
    }
    
    /**
     * js回调方法
     * @param method js回调的方法名称
     */
    public void post(String method)
    {
        GLogUtil.debug(TAG, "post");
        // The method name is passed to helper unchanged, the same route the refresh button uses
        // for "loadPage()".
        helper.post(method);
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Saves the current URL under "dtlurl" for the fallback in onActivityCreated.
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).saveString("dtlurl", url);
	}
}
