/*
 * Shows a swipeable welcome slideshow on first launch. onCreate collects image names from the
 * asset project folder, drops one welcome image name, decodes the rest into bitmapList, and uses
 * four bundled drawables when nothing decodes. The DemoPic adapter feeds bitmapList to the
 * ViewFlow, and a CircleFlowIndicator tracks the current page. Tapping the last slide opens
 * MainActivity, while Back returns RESULT_OK to the caller.
 */
package com.bridanor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridanor.app.Constant;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.widget.taptwo.CircleFlowIndicator;
import com.bridanor.common.widget.taptwo.ViewFlow;
import com.bridanor.ykg.R;

import java.util.List;

public class FirstTimeInActivity extends Activity {

	private Context mContext = this;
	private ViewFlow viewFlow;
	private List<Bitmap> bitmapList;
	private AppAssets mAppAssets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppAssets = AppAssets.getAppAssets(mContext);
		List<String> pngList = mAppAssets.getFileNameList(Constant.GDRES_PROJECT,
				"jpg");
		// At most one name is removed: the loop stops at the first entry matching either welcome
		// name, so removing inside the loop never skips an index.
		for (int i = 0; i < pngList.size(); i++) {
			if ("welcome.png".equalsIgnoreCase(pngList.get(i))) {
				pngList.remove(i);
				break;
			}
			if ("welcome_bg.png".equalsIgnoreCase(pngList.get(i))) {
				pngList.remove(i);
				break;
			}
		}
		bitmapList = mAppAssets.getBitmapList(pngList, Constant.GDRES_PROJECT);
		// An empty list here means no asset image decoded, so the four bundled posters become the
		// slides instead.
		if (bitmapList.size() < 1) {

			Resources res = mContext.getResources();
			bitmapList.add(BitmapFactory.decodeResource(res, R.drawable.first_time_post_1));
			bitmapList.add(BitmapFactory.decodeResource(res, R.drawable.first_time_post_2));
			bitmapList.add(BitmapFactory.decodeResource(res, R.drawable.first_time_post_3));
			bitmapList.add(BitmapFactory.decodeResource(res, R.drawable.first_time_post_4));

		}
		// requestWindowFeature must run before setContentView, because the window rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_time_in_activity);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new DemoPic());
		viewFlow.setmSideBuffer(bitmapList.size());

		// add CircleFlowIndicator
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);

		viewFlow.setSelection(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports RESULT_OK and finishes, then still passes the key on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(Activity.RESULT_OK);
			FirstTimeInActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 轮播 Adatper
	 * 
	 */
	class DemoPic extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Uses the outer activity's getSystemService, so the adapter can only be built inside a
		 * live FirstTimeInActivity.
		 */
		public DemoPic() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the bitmap itself is read from bitmapList in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and only their image is replaced.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.imgView);
			img.setImageBitmap(bitmapList.get(position));
			// Only the final slide gets a click listener. Tapping it starts MainActivity and
			// finishes this screen; with four slides, that is position 3.
			if (position == getCount() - 1) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(FirstTimeInActivity.this,
								MainActivity.class));
						FirstTimeInActivity.this.finish();
					}
				});
			}
			return convertView;
		}
	}
}
