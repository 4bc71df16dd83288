/*
 * Shows a menu for getting a picture and returns the chosen image's file path to the caller.
 * Taking a photo first inserts an empty row into the external image store. It then gives that
 * row's URI to the camera as the output target and keeps it in photoUri, while picking hands off
 * to the gallery. onActivityResult turns the resulting URI into a file path through the media
 * store's DATA column. It returns the path under WebViewConstant.INTENT_KEY_PATH with RESULT_OK;
 * any other click closes the screen without setting a result.
 */
package com.bridanor.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.webview.WebViewConstant;
import com.bridanor.ykg.R;

/**
 * 选择图片：拍照交给相机应用，选图交给图库，选中的图片路径以photo_path返回
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SelectPicActivity";
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Row created by takePhoto for the camera to fill. It is read back when the capture returns,
	 * because the result intent is not consulted for that request.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		findViewById(R.id.dialog_layout).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			startActivityForResult(pick, SELECT_PIC_BY_PICK_PHOTO);
			break;
		default:
			// Reached for dialog_layout and btn_cancel, so tapping the background as well as
			// cancel closes the screen.
			finish();
			break;
		}
	}

	private void takePhoto()
	{
		// 相机把照片写进图库新建的这一条
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// insert returns null when the row cannot be created, and the message treats that as no
		// memory card.
		if (photoUri == null)
		{
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
		{
			return;
		}
		// A pick uses the URI the gallery returned; a capture uses photoUri. A pick with null data
		// also falls back to photoUri, which is null if no photo was started, and that ends in the
		// error toast.
		Uri uri = requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null ? data.getData() : photoUri;
		String path = uri == null ? null : queryPath(uri);
		if (path == null)
		{
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			return;
		}
		GLogUtil.info(TAG, "photo_path=" + path);
		Intent result = new Intent();
		result.putExtra(WebViewConstant.INTENT_KEY_PATH, path);
		setResult(RESULT_OK, result);
		finish();
	}

	private String queryPath(Uri uri)
	{
		// Reads the DATA column, the file path. A null cursor, an empty result or a null value all
		// give null and so the error toast.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
