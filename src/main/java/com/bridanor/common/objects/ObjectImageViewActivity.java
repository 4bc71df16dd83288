/*
 * Shows one drawable in an image view under a titled bar with a back button. The resource id comes
 * from an intent extra, with a named fallback drawable.
 */
package com.bridanor.common.objects;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GResource;

public class ObjectImageViewActivity extends BaseActivity {
	/**
	 * Intent extra key under which callers pass the drawable resource id as an int.
	 */
	public static final String SRC_NAME ="src" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GResource.getInstance(this).getLayoutId("object_image_view_activity"));
		super.setBarTitle("预览");
		super.setTitleBackButtonVisible(true);
		Intent intent = getIntent();
		// When the extra is absent, the id of the drawable named logo2 is used. A non-positive id
		// leaves the image view unset.
		int resId = intent.getIntExtra(SRC_NAME, GResource.getInstance(this).getDrawableId("logo2"));
		if(resId>0){
			ImageView imageView = (ImageView)this.findViewById(GResource.getInstance(this).getViewId("ObjectImageView_IV_show"));
			imageView.setImageResource(resId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(GResource.getInstance(this).getMenuId("common_image_view"), menu);
		return true;
	}
}
