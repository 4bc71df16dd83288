/*
 * Robolectric tests for two screens. QrCodeImgActivity draws a QR image from the str extra, and
 * the test decodes that image back with the ZXing QRCodeReader to prove it carries the given text.
 * SelectPicActivity hands picking off to the gallery or the camera and returns the chosen file
 * path as a photo_path result. Results from the started activities are fed back through
 * ShadowActivity.receiveResult, and FakeMediaProvider supplies the rows that map content URIs to
 * file paths.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bridanor.ykg.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeAndPickerTest {

	/**
	 * A null key starts the screen with no extras at all.
	 */
	private <T extends Activity> T open(Class<T> type, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (key != null)
			intent.putExtra(key, value);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void qrCodeImageDecodesBackToTheTextAndEmptyTextIsRefused() throws Exception {
		// Mixes query characters with non-ASCII text, so the round trip also checks how the
		// content is encoded.
		String text = "http://shop.example/m/order.html?id=42&名=优惠";
		ImageView image = (ImageView) open(QrCodeImgActivity.class, "str", text).findViewById(R.id.iv_qr_image);
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(350, qr.getWidth());
		// The bitmap's packed ARGB pixels are copied into an int array because RGBLuminanceSource
		// takes that form; HybridBinarizer then turns it into the black-and-white matrix the
		// reader decodes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		// Empty text produces no image, and a toast appears instead.
		ImageView empty = (ImageView) open(QrCodeImgActivity.class, "str", "").findViewById(R.id.iv_qr_image);
		assertNull(empty.getDrawable());
		assertEquals("Text can not be empty", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickerHandsOnToGalleryOrCameraAndReturnsThePath() {
		FakeMediaProvider media = FakeMediaProvider.install();
		// Row 7 is the one the gallery result URI below points at, so the picker can read its path
		// from the provider.
		media.images.add(new Object[] { 7, "/sdcard/DCIM/a.jpg", null });

		SelectPicActivity picker = open(SelectPicActivity.class, null, null);
		ShadowActivity shadow = shadowOf(picker);
		picker.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Simulates the gallery returning the content URI of row 7; the picker resolves it, then
		// finishes with RESULT_OK and that row's path.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("/sdcard/DCIM/a.jpg", shadow.getResultIntent().getStringExtra("photo_path"));

		picker = open(SelectPicActivity.class, null, null);
		shadow = shadowOf(picker);
		picker.findViewById(R.id.btn_take_photo).performClick();
		Intent take = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The capture intent carries an output URI for media row 101. The camera result below has
		// no data intent, so the returned path can only come from that URI.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "101"),
				take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(take, Activity.RESULT_OK, null);
		assertEquals("/sdcard/DCIM/Camera/101.jpg", shadow.getResultIntent().getStringExtra("photo_path"));

		picker = open(SelectPicActivity.class, null, null);
		// Cancel finishes the picker without setting any result intent.
		picker.findViewById(R.id.btn_cancel).performClick();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
	}
}
