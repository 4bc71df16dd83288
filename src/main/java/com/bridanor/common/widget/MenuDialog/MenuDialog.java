/*
 * Shows a titled list of text options in a dialog, filled either from a string-array resource or
 * from a caller's list. Every constructor funnels into the five-argument one, which stores the
 * options, the click listener and the per-row callback. The views and the adapter are built only
 * in onCreate, which the first show triggers. The inner adapter reads the dialog's current option
 * list on each call, so setSelection and setSelections refresh rows by notifying it, and the
 * optional ExtraCallback gets each row's text and holder every time a row is bound.
 */
package com.bridanor.common.widget.MenuDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridanor.common.custom.GResource;
import com.bridanor.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog{
	private String mTitle = "请选择需要的操作";
	private ListView mListView;
	private MenuAdapter mAdapter;
	private List<String> mSelections;
	private OnItemClickListener mListener;
	private Activity mContext;
	private ExtraCallback mCallback;
	
	private boolean isPad = false;
	
	public MenuDialog(Activity context,int strArrayId){
		this(context,getTitles(context,strArrayId),false,null,null);
	}
	public MenuDialog(Activity context,int strArrayId, OnItemClickListener l){
		this(context,getTitles(context,strArrayId),false,l,null);
	}
	public MenuDialog(Activity context,int strArrayId,boolean showsign, OnItemClickListener l){
		this(context,getTitles(context,strArrayId),showsign,l,null);
	}
	
	public MenuDialog(Activity context,int strArrayId,boolean showsign, OnItemClickListener l,ExtraCallback callback){
		this(context,getTitles(context,strArrayId),showsign,l,callback);
	}
	public MenuDialog(Activity context,int strArrayId, OnItemClickListener l,ExtraCallback callback){
		this(context,getTitles(context,strArrayId),false,l,callback);
	}
	
	
	public MenuDialog(Activity context, List<String> selections){
		this(context,selections,false,null,null);
	}
	
	public MenuDialog(Activity context, List<String> selections, OnItemClickListener l){
		this(context, selections, false,l,null);
	}
	
	public MenuDialog(Activity context, List<String> selections, boolean showsign){
		this(context, selections, showsign,null,null);
	}
	
	public MenuDialog(Activity context, List<String> selections, boolean showsign, OnItemClickListener l){
		this(context, selections, showsign,l,null);
	}
	
	/**
	 * The window style is looked up by the name "menuDialog" through GResource. The list is kept
	 * by reference, so setSelection later writes into the caller's own list.
	 */
	public MenuDialog(Activity context, List<String> selections, boolean showsign, OnItemClickListener l,ExtraCallback callback){
		super(context, GResource.getInstance(context).getStyleId("menuDialog"));
		mContext = context;
		mSelections = selections;
		mListener = l;
		mCallback=callback;
	}
	
	private static List<String> getTitles(Context context,int strArrayId){
		// Reads the array through the application context and turns each entry into a String with
		// toString, so any text styling is dropped; a three-item array gives a new three-element
		// ArrayList.
		List<String> selections = new ArrayList<String>();
		
		Context ctx = context.getApplicationContext();
		CharSequence[] itemText = ctx.getResources().getTextArray(strArrayId);
		for (int i = 0, count = itemText.length; i < count ; i++ ){
			CharSequence title = itemText[i];
			selections.add(title.toString());
		}
		return selections;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the title comes from title_tv in the layout instead of
		// the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(GResource.getInstance().getLayoutId("menu_dialog"));
		
		//如果是平板
		if(isPad){
			LinearLayout linearLayout = (LinearLayout) this.findViewById(GResource.getInstance().getViewId("context_ll"));
			ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
			// Fixes the content width at 350 dp, converted to pixels for the device density.
			layoutParams.width = CommonUtil.dip2px(this.getContext(),350);
			linearLayout.setLayoutParams(layoutParams);
		}
		
		mListView = (ListView) this.findViewById(GResource.getInstance().getViewId("listview"));
	    ((TextView) this.findViewById(GResource.getInstance().getViewId("title_tv"))).setText(mTitle);
	    
		// The adapter is created only here, so setSelection and setSelections skip the refresh
		// until then, and the stored list is read when the list first draws.
		mAdapter = new MenuAdapter(this);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Only stored; onCreate copies it into the title view once, so a title set after the first
	 * show is not displayed.
	 */
	public void setHeaderTitle(String title){
		mTitle = title;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		mListener = l;
	}
	
	/**
	 * 设置选项
	 * @param idx
	 * @param str
	 */
	public void setSelection(int idx, String str){
		// Out-of-range indices are ignored; with three options, only indices 0 to 2 are replaced.
		if (mSelections == null || idx < 0 || idx >= mSelections.size()){
			return;
		}
		mSelections.set(idx, str);
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置多个选项内容(会全部替换)
	 * @param selections
	 */
	public void setSelections(List<String> selections){
		// The adapter reads this field on every call, so swapping the reference plus a notify is
		// enough to redraw all rows.
		mSelections = selections;
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void show() {
		// super.show() runs onCreate on the first call, which creates mListView; a listener
		// changed after showing is applied on the next show.
		super.show();
		mListView.setOnItemClickListener(mListener);
	}
	
	public class ViewHolder{
		public TextView title;
		public ImageView icon;
	}
	
	class MenuAdapter extends BaseAdapter{
		
        private MenuDialog dialog;
        
		MenuAdapter() {
		}
        
		public MenuAdapter(MenuDialog menuDialog) {
			super();
			this.dialog = menuDialog;
		}
		
		/**
	     * 回调
	     * @param tipsData
	     */
		public void dispatchCallback(String tipsData,ViewHolder viewHolder) {
			// Runs on every bind, including recycled rows, so the callback must set every view
			// state it touches, such as icon visibility, each time.
			if(dialog.mCallback!=null){
				dialog.mCallback.execute(tipsData,viewHolder);
			}
		}

		@Override
		public int getCount() {
			return mSelections.size();
		}

		@Override
		public Object getItem(int position) {
			return mSelections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click listeners must tell rows apart by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflated with no parent; the holder is stored as the tag, so recycled views skip
				// the findViewById lookups.
				convertView= LayoutInflater.from(mContext).inflate(GResource.getInstance().getLayoutId("menu_dialog_item"),null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.title = (TextView) convertView.findViewById(GResource.getInstance().getViewId("group_item"));
				holder.icon = (ImageView)  convertView.findViewById(GResource.getInstance().getViewId("new_feature"));
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mSelections.get(position));
			
			//回调
			this.dispatchCallback(mSelections.get(position),holder);
			
			return convertView;
		}
		
	}
	
	/**
   	 * 扩展回调接口
   	 */
   	public interface ExtraCallback{
   		/**
   		 * Receives the row's text and its holder, whose title and icon views it may change.
   		 */
   		public void execute(String str,ViewHolder viewHolder);
   	}
	
	
}
