/*
 * Shows a single-choice list as a DialogFragment and reports either the chosen item's text and
 * position or a cancel to a callback. The static show method stores the title, the item list and
 * the callback in static fields, replaces any earlier fragment tagged "dialog", and commits a new
 * instance, which reads those statics when its view is set up. Views are found in onViewCreated,
 * and onActivityCreated, which runs after it, wires the listeners and the adapter. Because the
 * state is static, each call to show overwrites what any open instance reads.
 */
package com.bridanor.common.widget.selectdialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Most recent instance created by show.
     */
    private static SingleSelectDialog dialog = null;
    private static SingleSelectDialogCallback callBack;
    /**
     * Items of the list; shared by every instance and replaced on each show call.
     */
    private static List<SelectModel> mlistData = new ArrayList<>();
    private static final String TAG = SingleSelectDialog.class.getSimpleName();

    private ListView listView;
    private TextView titleTv;
    private Button cancelBtn;
    private static String mTitleStr;

    public SingleSelectDialog() {
    }

    /**
     * 创建一个实例
     * @param activity The activity of the calling DialogFragment
     * @param callback 回调
     * @return 显示中的对话框
     */
    public static SingleSelectDialog show(final FragmentActivity activity,
                                          final String titleStr, int arrayId, Object list,
                                          final SingleSelectDialogCallback callback) {
        GLogUtil.debug(TAG,"show");
        mTitleStr = titleStr;
        // A non-zero arrayId wins and list is ignored; with 0, list is used as given.
        if(arrayId != 0){
            // A new list, so a caller's list adopted by an earlier call with arrayId 0 keeps its data.
            mlistData = new ArrayList<>();
            String[] values = activity.getResources().getStringArray(arrayId);
            for (String s: values) {
                SelectModel sModel = new SelectModel(s);
                mlistData.add(sModel);
            }
        }else{
            // Unchecked cast: elements are not checked here, so a non-SelectModel element fails
            // with ClassCastException when the adapter or the click handler reads it.
            mlistData = (List<SelectModel>) list;
        }

        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(
                "dialog");

        // Drops a dialog left from an earlier show so only one is tagged "dialog".
        if (prev != null) {
            ft.remove(prev);
        }
        // Puts the transaction on the back stack, so Back pops it and removes the dialog.
        ft.addToBackStack(null);
        dialog = new SingleSelectDialog();
        dialog.setStyle(STYLE_NO_TITLE,GResource.getInstance(activity).getStyleId("GdDialog_Them"));
        // show(ft, tag) adds the fragment and commits the transaction; the views are built later,
        // so the callback assigned below is set before any click can happen.
        dialog.show(ft, "dialog");

        callBack = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GLogUtil.debug(TAG,"onCreateView");
        return inflater.inflate(GResource.getInstance().getLayoutId("single_select_dialog"),
                container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GLogUtil.debug(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The views were found in onViewCreated, which the fragment lifecycle calls before this
        // method.
        cancelBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the item's text and position, then dismisses this instance.
                callBack.listItemClick(mlistData.get(position).getValue(), position);
                dismiss();
            }
        });

        /* 设置标题 */
        if(!TextUtils.isEmpty(mTitleStr)){
            // An empty or null title leaves the text from the layout.
            titleTv.setText(mTitleStr);
        }
        /* 绑定数据 */
        SelectAdapter selectAdapter = new SelectAdapter(getActivity(),mlistData);
        // The adapter keeps the list object current at this moment, so a later show call that
        // replaces the static list does not change this adapter's data.
        listView.setAdapter(selectAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTv = (TextView) view.findViewById(GResource.getInstance().getViewId("titleTv"));
        cancelBtn = (Button) view.findViewById(GResource.getInstance().getViewId("cancelBtn"));
        listView = (ListView) view.findViewById(GResource.getInstance().getViewId("listView"));

    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled: the callback's cancel gets the button, then this
        // instance is dismissed.
        if(v == cancelBtn){
            callBack.cancel(v);
            dismiss();
        }
    }

    /**
     * 监听方法
     * @see com.bridanor.common.widget.selectdialog.SelectDialogCallback
     */
    public interface SingleSelectDialogCallback extends SelectDialogCallback{
        /**
         * Receives the item's text and its 0-based position.
         */
        public abstract void listItemClick(String tipsStr, int selectid);
    }

    /**
     * 自定义adapter
     *
     */
    private class SelectAdapter extends BaseAdapter{

        private List<SelectModel> list;
        private Context mContext;
        private int flag;
        public SelectAdapter(Context context, List<SelectModel> list) {
            super();
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so the id a ListView reports to click listeners is the row
            // index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent; the holder saved as the tag lets recycled rows skip
                // the lookup.
                convertView = LayoutInflater.from(mContext).inflate(GResource.getInstance().getLayoutId("single_select_dialog_listitem"), null);
                viewHolder = new ViewHolder();
                viewHolder.tvSelectData = (TextView) convertView.findViewById(GResource.getInstance().getViewId("tvSelectData"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SelectModel selectModel = list.get(position);
            viewHolder.tvSelectData.setText(selectModel.getValue());

            // The drawable is set or cleared on every bind because recycled views may still carry
            // the icon: isHot 1 shows icon_hot at the right, while null or any other value shows
            // none.
            if (selectModel.getIsHot() != null && selectModel.getIsHot() == 1) {
                viewHolder.tvSelectData.setCompoundDrawablesWithIntrinsicBounds(0,0, GResource.getInstance().getDrawableId("icon_hot"),0);
            } else {
                viewHolder.tvSelectData.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }

            return convertView;
        }

        public List<SelectModel> getList() {
            return list;
        }

        public void setList(List<SelectModel> list) {
            // Replaces the backing list; getCount and getView read the new one on their next call.
            this.list = list;
        }

    }
    class ViewHolder {

        TextView tvSelectData;
        TextView tvCount;
        ImageView moreIcon;

    }
}
