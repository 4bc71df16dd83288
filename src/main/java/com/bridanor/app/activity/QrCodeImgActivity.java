/*
 * Draws a QR code for the text passed in the "str" extra into the screen's image view. Empty text
 * shows a toast and leaves the image blank. An encoding WriterException is printed, and the image
 * stays blank as well.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.ykg.R;
import com.bridanor.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;

public class QrCodeImgActivity extends BaseActivity {
	private ImageView qrImgImageView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_img);
		Intent intent = getIntent();
		String contentString = intent.getStringExtra("str");
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		try {
			// 判断内容是否为空
			if (contentString.equals("")) {
				Toast.makeText(QrCodeImgActivity.this,
						"Text can not be empty", Toast.LENGTH_SHORT).show();
				return;
			}
			/**
			 * 参数1：二维码内容 参数2：图片大小
			 */
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString,
					350);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
