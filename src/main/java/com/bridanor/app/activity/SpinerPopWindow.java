/*
 * Popup listing strings in a ListView backed by NormalSpinerAdapter. The caller fills it with
 * refreshData and registers a callback with setItemListener. A tap dismisses the popup first and
 * then passes the tapped position to the callback.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridanor.ykg.R;

import java.util.List;

/**
 * 标题栏下拉的tab菜单，选中一项后关闭并通知监听者
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focus together with a non-null, transparent background lets touches outside the popup
		// and the back key dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissed before the callback, so the popup is already closing when the listener reacts.
		// With no listener the tap only closes it.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
