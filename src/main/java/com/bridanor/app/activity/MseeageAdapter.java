/*
 * Adapts a list of MessageModel to list rows that show title, date and content. The list is held
 * by reference, so changes its owner makes appear after notifyDataSetChanged. Rows reuse recycled
 * views through a ResourceView holder stored as the view's tag, so the three findViewById lookups
 * run only when a row is first inflated.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridanor.app.push.MessageModel;
import com.bridanor.ykg.R;

import java.text.SimpleDateFormat;
import java.util.List;

class MseeageAdapter extends BaseAdapter {
	private List<com.bridanor.app.push.MessageModel> resourcelist;
	private LayoutInflater inflater;
	private android.content.Context context;

	public MseeageAdapter(Context context,
			List<com.bridanor.app.push.MessageModel> resourcelist) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.resourcelist = resourcelist;
	}

	public int getCount() {
		return resourcelist.size();
	}

	public Object getItem(int location) {
		return resourcelist.get(location);
	}

	/**
	 * The id is the position, so it changes when rows above are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceView resourceview = null;
		if (convertView == null) {
			resourceview = new ResourceView();
			// Inflated with a null parent, so the item root's layout params are not resolved
			// against the list.
			convertView = inflater.inflate(
					R.layout.mydesk_message_activity_item, null);
			// 获取各元素标签
			resourceview.tv_message_title = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			resourceview.tv_message_time = (TextView) convertView
					.findViewById(R.id.tv_message_time);
			resourceview.tv_message_content = (TextView) convertView
					.findViewById(R.id.tv_message_content);

			convertView.setTag(resourceview);
		} else {
			// A recycled row carries the holder stored when it was first inflated.
			resourceview = (ResourceView) convertView.getTag();
		}
		// A new formatter is made per call; it shows year, month and day only.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// 设置数据内容
		resourceview.tv_message_title.setText(resourcelist.get(position).getTitle());		//标题
		if(resourcelist.get(position).getTime()!=null)
			resourceview.tv_message_time.setText(df.format(resourcelist.get(position).getTime()));		//时间
		else
			resourceview.tv_message_time.setText("");	// a reused row must not keep the previous date
		resourceview.tv_message_content.setText(resourcelist.get(position).getContent());	//内容

		return convertView;
	}

	/**
	 * Holds a row's three text views so getView can refill a recycled row without searching its
	 * view tree.
	 */
	public class ResourceView {
		public TextView tv_message_title;		//标题
		public TextView tv_message_time;		//时间
		public TextView tv_message_content;		//内容
	}

}
