/*
 * Holds the data and list adapters for a condition picker: a map of condition lists keyed by
 * category, a flat list, and a ConditionState that records show type, visibility and the current
 * and previous selected index. ConditionAdapter draws a list in which the selected row is white
 * and has no divider. ConditionAdapter2 draws a list in which the selected row shows a check
 * image. Both adapters keep the list reference they are given and read it on every getView, so a
 * change to that list shows once the list redraws.
 */
package com.bridanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConditionView extends LinearLayout{
	
	private ConditionMap conditionMap = new ConditionMap();
	private ArrayList<ConditionModel> conditionlist = new ArrayList<ConditionModel>();
	private ConditionAdapter conditionAdapter;
	private ConditionAdapter2 conditionSubAdapter;
	/**
	 * Created in init by both constructors, so setShowType can rely on it being non-null.
	 */
	private ConditionState conditionState;
	private SearchRootLayout transparentDiv = null;
	private Animation animationEnter = null ;
	private Animation animationExit = null ;
	
	
	public ConditionView(Context context ) {
		super(context);
		init();
	}

	public ConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		conditionState = new ConditionState();
	}
	
	public void setShowType(int showType){
		conditionState.setShowType(showType);
	}
	
	/**
	 * Static nested, so it sees no ConditionView fields and works only on the context and list
	 * given to its constructor; layout and view ids are looked up by name through GResource each
	 * time a row is built.
	 */
	private static class ConditionAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<ConditionModel> conditionList;
		private Context context;

		/**
		 * Starts at -1, which matches no position, so every row is drawn as unselected until
		 * setSelected runs.
		 */
		private int selection = -1;	
		

		public ConditionAdapter(Context context, ArrayList<ConditionModel> conditionList ) {
			this.layoutInflater = LayoutInflater.from(context);
			// The reference is stored, not copied, so the caller's list and this adapter share one
			// object.
			this.conditionList = conditionList;
			this.context = context;
		}		

		@Override
		public int getCount() {
			return conditionList.size();
		}

		@Override
		public Object getItem(int position) {
			return conditionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled: a row is inflated only when none is offered, and its child views
			// are cached in a ViewHolder kept as the view's tag so reuse skips findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(GResource.getInstance(context)
						.getLayoutId("common_condition_list_item"), null);

				viewHolder.textView = (TextView) convertView.findViewById(GResource.getInstance(context)
						.getViewId("tv_common_condition_list_item"));
				viewHolder.rightVerticalLine = convertView.findViewById(GResource.getInstance(context)
						.getViewId("view_common_condition_list_devider"));
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(conditionList.get(position).getConditionName());
			
			// Both branches set the divider and the background because a recycled row may still
			// look like the row it last showed; with selection 2, row 2 turns white with no
			// divider and every other row turns gray with the divider shown.
			if (position != selection ) {
				viewHolder.rightVerticalLine.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(GResource.getInstance(context).getColorId("gray_f5f5f5"));
				
			} else {
				// the selected item has no divider line
				viewHolder.rightVerticalLine.setVisibility(View.GONE);
				convertView.setBackgroundResource(GResource.getInstance(context).getColorId("white"));

			}
			return convertView;
		}

		/**
		 * Only stores the index; a row changes the next time getView runs for it, such as after
		 * notifyDataSetChanged.
		 */
		public void setSelected(int selection) {
			this.selection = selection;
		}

		private class ViewHolder {
			TextView textView;
			ImageView checked;
			ImageView grayPoint;
			View rightVerticalLine;
		}
	}
	
	
	/**
	 * Same row recycling as ConditionAdapter, but with its own item layout and a check image
	 * instead of the divider and background change.
	 */
	private static class ConditionAdapter2 extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<ConditionModel> conditionList;
		private Context context;

		/**
		 * Starts at 0, so the first row shows the check until setSelected picks another.
		 */
		private int selection = 0;	
		private ConditionState state = null;

		public ConditionAdapter2(Context context, ArrayList<ConditionModel> conditionList ) {
			this.layoutInflater = LayoutInflater.from(context);
			this.conditionList = conditionList;
			this.context = context;
		}		

		@Override
		public int getCount() {
			return conditionList.size();
		}

		@Override
		public Object getItem(int position) {
			return conditionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(GResource.getInstance(context)
						.getLayoutId("common_condition_list_item2"), null);

				viewHolder.textView = (TextView) convertView.findViewById(GResource.getInstance(context)
						.getViewId("tv_common_condition_list_item"));
				viewHolder.checked = (ImageView) convertView.findViewById(GResource.getInstance(context)
						.getViewId("img_common_condition_list_item_checked"));
				viewHolder.grayPoint = (ImageView) convertView.findViewById(GResource.getInstance(context)
						.getViewId("img_common_condition_list_item_gray_point"));
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(conditionList.get(position).getConditionName());
			
			// The check is set both ways so that a recycled row drops a stale check.
			if (position != selection ) {
				viewHolder.checked.setVisibility(View.GONE);
			} else {
				viewHolder.checked.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public void setSelected(int selection) {
			this.selection = selection;
		}

		public void setState(ConditionState state){
			this.state = state;
		}
		
		private class ViewHolder {
			TextView textView;
			ImageView checked;
			ImageView grayPoint;
		}
	}

	public interface OnSelectConditionListener {
		public void onSelected(ConditionModel conditionModel , int num);
	}
	
	/**
	 * Non-static inner class, so each instance is tied to the ConditionView that created it;
	 * showType starts at 1, isShow at false and the selection at index 0.
	 */
	class ConditionState implements Serializable{

		private static final long serialVersionUID = 8212813015429219220L;
		
		protected boolean isShow = false;
		protected int showType = 1;
		protected int selectIndex = 0;
		protected int oldSelectIndex = 0;

		public ConditionState() {
			
		}
		public ConditionState(int showType) {
			this.showType = showType;
		}

		public void setShowType(int showType) {
			this.showType = showType;
		}
		public void setShowing(boolean isShow){
			this.isShow = isShow;
		}
		
		/**
		 * Keeps the outgoing index: after setSelect(2) and then setSelect(5), oldSelectIndex is 2
		 * and selectIndex is 5.
		 */
		public void setSelect(int index){
			this.oldSelectIndex = selectIndex;
			this.selectIndex = index;
		}
		
	}
	
	/**
	 * Keeps two separate stores: categoryMap groups lists under an integer category, and
	 * conditionList collects single models.
	 */
	class ConditionMap implements Serializable{

		private static final long serialVersionUID = 3337872841852468092L;
		
		HashMap<Integer , List<ConditionModel>> categoryMap = new HashMap<Integer, List<ConditionModel>>(); 
		ArrayList<ConditionModel> conditionList = new ArrayList<ConditionModel>();
		
		/**
		 * Replaces any list already stored under the same category, first recreating the map if it
		 * is null.
		 */
		public void putConditions(int category , List<ConditionModel> list){
			if( categoryMap == null ) categoryMap = new HashMap<Integer, List<ConditionModel>>();
			categoryMap.put(category , list);
		}
		
		/**
		 * Appends without a duplicate check, first recreating the list if setConditionList left it
		 * null.
		 */
		public void putCondition(ConditionModel model){
			if( conditionList == null ) conditionList  = new ArrayList<ConditionView.ConditionModel>();
			
			conditionList.add(model);
		}

		public HashMap<Integer, List<ConditionModel>> getConditionMap() {
			return categoryMap;
		}

		public ArrayList<ConditionModel> getConditionList() {
			return conditionList;
		}

		/**
		 * Stores the given list itself, so later putCondition calls add to the caller's list.
		 */
		public void setConditionList(ArrayList<ConditionModel> conditionList) {
			this.conditionList = conditionList;
		}
		
		/**
		 * Empties the list in place, so any other holder of the same list reference sees it empty
		 * too.
		 */
		public void clearCondition(){
			conditionList.clear();
		}

	}
	
	/**
	 * A condition node: childConditionList lets a model hold nested models. Level, num, key and
	 * value are stored as the caller sets them. Being a non-static inner class, it can only be
	 * created through a ConditionView instance.
	 */
	class ConditionModel implements Serializable{

		private static final long serialVersionUID = -7483527714075006209L;
		
		private Integer conditionId;
		private String conditionName;
		private List<ConditionModel> childConditionList;
		private int level;
		private Integer num;
		private String conditionKey;
		private String conditionValue;
		
		ConditionModel(){
			
		}
		
		public ConditionModel(Integer conditionId, String conditionName) {
			this.conditionId = conditionId;
			this.conditionName = conditionName;
		}

		public Integer getConditionId() {
			return conditionId;
		}

		public void setConditionId(Integer conditionId) {
			this.conditionId = conditionId;
		}

		public String getConditionName() {
			return conditionName;
		}

		public void setConditionName(String conditionName) {
			this.conditionName = conditionName;
		}

		public List<ConditionModel> getChildConditionList() {
			return childConditionList;
		}

		public void setChildConditionList(
				List<ConditionModel> childConditionList) {
			this.childConditionList = childConditionList;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public Integer getNum() {
			return num;
		}

		public void setNum(Integer num) {
			this.num = num;
		}

		public String getConditionKey() {
			return conditionKey;
		}

		public void setConditionKey(String conditionKey) {
			this.conditionKey = conditionKey;
		}

		public String getConditionValue() {
			return conditionValue;
		}

		public void setConditionValue(String conditionValue) {
			this.conditionValue = conditionValue;
		}

	}
}
