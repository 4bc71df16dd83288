/*
 * AsyncTask that shows a progress view and text and asks the callback for the bitmap at index on a
 * background thread. It scales that bitmap to the given width, keeping the aspect ratio, sets it
 * on the ImageView and hides the indicators. setProgressbar, setLoadtext and setCallback must all
 * be called before execute, because they are used without null checks.
 */
package com.bridanor.common.download;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 后台取图片，按宽度缩放后放进ImageView
 */
public class ImageDownAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	private ImageView imageView;
	private int width;
	private int index;
	private View progressbar;
	private TextView loadtext;
	private CallBitmapListener callback;

	public ImageDownAsyncTask(ImageView imageView, int width, int index) {
		this.imageView = imageView;
		this.width = width;
		this.index = index;
	}

	public void setProgressbar(View progressbar) {
		this.progressbar = progressbar;
	}

	public void setLoadtext(TextView loadtext) {
		this.loadtext = loadtext;
	}

	public void setCallback(CallBitmapListener callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		progressbar.setVisibility(View.VISIBLE);
		loadtext.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = callback.getBitmap(index);
		// A null or zero-width bitmap passes through unscaled, which avoids dividing by zero
		// below.
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Example: a 400x300 bitmap at width 200 gives 300*200/400 = 150. Integer division can
		// give 0 for very wide images, hence the max with 1.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
		progressbar.setVisibility(View.GONE);
		loadtext.setVisibility(View.GONE);
	}

	public interface CallBitmapListener {
		Bitmap getBitmap(int index);
	}
}
