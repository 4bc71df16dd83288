/*
 * List adapter for the dropdown. It holds the items and one selected index, shows each item's
 * String.valueOf text in a spiner_item_layout row, and marks the row at the selected index as
 * selected; refreshData swaps both and redraws.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridanor.ykg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单的列表适配器
 */
public class SpinerAdapter<T> extends BaseAdapter {

	/**
	 * Click callback taking the position; SpinerPopWindow forwards list taps to it.
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	};

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Index of the row drawn as selected. An index outside the list selects no row.
	 */
	private int mSelectItem = 0;

	public SpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list object itself. It must not be null, since getCount calls size on
		// it.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and reused through convertView, so the text and selected
			// state are set again on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(String.valueOf(mObjects.get(pos)));
		convertView.setSelected(pos == mSelectItem);
		return convertView;
	}
}
