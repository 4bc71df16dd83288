/*
 * Lets the user pick an image, shows a downsampled preview, uploads the file and then reports the
 * server's file name to a business endpoint. The picture path arrives either in the launching
 * intent or in the result from SelectPicActivity, and display stores it in picPath. Pressing
 * upload posts TO_UPLOAD_FILE to the handler, which starts UploadUtil. UploadUtil's progress and
 * completion callbacks become messages on the same handler, which updates the progress bar and
 * calls photoUpload on a success code. photoUpload sends the file name through GetAllResourceTask,
 * and results either shows the error or stops LocateService and returns to MainActivity.
 */
package com.bridanor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.UploadUtil;
import com.bridanor.ykg.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener
{
	private static final String TAG = "OperateFileActivity";
	public static final int TO_SELECT_PHOTO = 3;//Select picture request code
	private String picPath = null;//Selected file path
	private ImageView imageView;//The file display
	private TextView uploadImageResult;//Upload the results
	private Button uploadButton;//Upload button
	private ProgressBar progressBar;//Upload the progress bar
	private ImageButton cameraButton;
	/**
	 * Message codes for handler; TO_SELECT_PHOTO (3) is an activity request code and is kept apart
	 * from these values.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;//Upload the response messages processing
	private static final int UPLOAD_INIT_PROCESS = 4;//Initialize the upload
	private static final int UPLOAD_IN_PROCESS = 5;//Upload is the process
	//the upload server address
	private String requestURL = Constant.UPLOADSERVER;
	/**
	 * Static, so it refers to the view set in the most recent instance's onCreate.
	 */
	static TextView pathText;
	/**
	 * Read from the "PICID" extra in display and used only for logging.
	 */
	private int picid = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_file_activity);
		//initialize the results
		uploadImageResult = (TextView) findViewById(R.id.uploadImageResult);
		pathText = (TextView) findViewById(R.id.txt1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		uploadButton = (Button) findViewById(R.id.uploadImage);
		imageView = (ImageView) findViewById(R.id.imageView);
		
		cameraButton = (ImageButton) findViewById(R.id.camera);
		// startUpload传来的地址优先
		String url = getIntent().getStringExtra("url");
		// A missing or empty "url" extra keeps Constant.UPLOADSERVER.
		if(url != null && !"".equals(url))
		{
			requestURL = url;
		}
		
		cameraButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		
		setTitleRightButtonVisible(false);
    	setTitleBackButtonVisible(true);
        super.setBarTitle("上传图片");
        // The launching intent is shown first, so a "photo_path" passed by CameraActivity appears
        // at once. A null path, as for the camera cell, leaves picPath null and the preview empty.
        display(getIntent());
	}
	
	/**
	 * Created with no looper argument while the activity is built on the main thread, so it runs
	 * there. The upload listener methods send messages here so that views are updated on that
	 * thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case TO_UPLOAD_FILE:
					toUploadFile();
					break;
				case UPLOAD_FILE_DONE:
				    String result = msg.obj.toString();
				    try 
				    {
				        // The text's characters are taken as ISO-8859-1 bytes and decoded again as
				        // UTF-8, which recovers UTF-8 text that had been read as Latin-1.
				        result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
				    } 
				    catch (UnsupportedEncodingException e) 
				    {
				        e.printStackTrace();
				    }
				    String requestResult = "响应码：" + msg.arg1 + "\n响应信息：" + result+ "\n耗时："
                            + UploadUtil.getRequestTime() + "秒";
                    uploadImageResult.setText(requestResult);
                    // 上传成功后把服务器给的文件名提交给业务
                    ReturnResult upload = new ReturnResult(result);
                    if(Constant.REQ_SUCESS.equals(upload.getCode()))
                    {
                        photoUpload(new HttpResult().getVal(upload.getSdata(), "filename"));
                    }
					break;
				case UPLOAD_INIT_PROCESS:
				    progressBar.setMax(msg.arg1);
					break;
				case UPLOAD_IN_PROCESS:
				    progressBar.setProgress(msg.arg1);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void toUploadFile()
	{
		uploadImageResult.setText("正在上传中...");
		// The file goes under the form field "img", with an orderId parameter of "111".
		String fileKey = "img";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);  // 设置监听器监听上传状态
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", "111");
		// onClick sends TO_UPLOAD_FILE only when picPath is non-null.
		uploadUtil.uploadFile(picPath, fileKey, requestURL, params);
	}
	
	/**
	 * Sends type from the launching intent, the userid and callback values stored in GStore, and
	 * the server's file name to the photoUpload.do endpoint. callBackListener receives the reply.
	 */
	public void photoUpload(String filename)
	{
		String type = getIntent().getStringExtra("type");
		// The progress dialog shown here is dismissed in results.
		showProgress("正在提交信息，请等待......");
		
		HttpParam httpParam = new HttpParam();
		GetAllResourceTask task = new GetAllResourceTask(FileUploadActivity.this);
		String callback = (String) GStore.getInst().getObject(Constant.PICJSOM);
		
		httpParam.putMapParams("type", type);
		httpParam.putMapParams("userid", (String)GStore.getInst().getObject("userid"));
		httpParam.putMapParams("callback",callback);
		httpParam.putMapParams("filename",filename);
		
		httpParam.setFinalUrl(Constant.ECSERVER+"/logistics/photoUpload.do");
		task.setCallback(callBackListener);
		task.execute(httpParam);
	}
	
	
	private CallBackListener callBackListener = new CallBackListener() 
	{
		@Override
		public void callBack(ReturnResult result) 
		{
			GLogUtil.info(TAG, " CallBackListener:" + result.getSdata());
			results(result);
		}
	};
	
	private void results(ReturnResult result)
	{
		dismissProgress();
		// A code of "-1" shows the error and keeps the screen open; any other code counts as
		// success.
		if("-1".equals(result.getCode()))
		{
			Toast.makeText(FileUploadActivity.this,result.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			//通知退出的业务类型
			String type = getIntent().getStringExtra("type");
			// The key is "type" followed by the value, so type "2" is stored under "type2".
			GStore.getInst().putObject("type"+type, type);
			Toast.makeText(FileUploadActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
			//退出位置共享服务
			Intent intent = new Intent();
			intent.setClass(FileUploadActivity.this, LocateService.class);
			stopService(intent);
			//返回主菜单
			intent.setClass(FileUploadActivity.this, MainActivity.class);
			startActivity(intent);
			//结束当前界面
			finish();
		}
	}
	
	/**
	 * upload progress listener
	 * 下面三个回调方法将结果转到handler中处理
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Message.obtain takes a pooled message; arg1 carries the response code and obj the
		// response text.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}
	@Override
	public void initUpload(int fileSize) 
	{
		// The bar's maximum becomes the file size, so each uploadSize later sent as
		// UPLOAD_IN_PROCESS fills it in proportion.
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.camera:
			// The chosen path comes back through onActivityResult under TO_SELECT_PHOTO.
			Intent intent = new Intent(FileUploadActivity.this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.uploadImage:
			if(picPath != null)
			{
				// The upload is started through the handler rather than called directly.
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			}
			else
			{
				Toast.makeText(this, "请选择图片", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled pick leaves the preview and picPath unchanged.
		if (resultCode == RESULT_OK && TO_SELECT_PHOTO == requestCode) 
		{
			display(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void display(Intent data)
	{
		// The preview is cleared first, so a result without a path leaves it empty while picPath
		// takes the new, possibly null, value.
		imageView.setImageBitmap(null);
		picPath = data.getStringExtra("photo_path");
		if(picPath != null && !"".equals(picPath))
		{
			GLogUtil.info(TAG, "最终选择的图片=" + picPath);
			pathText.setText("文件路径" + picPath);
			Bitmap bm = fitSizeImg(picPath);
			imageView.setImageBitmap(bm);
		}
		picid = data.getIntExtra("PICID", 0);
		if(picid > 0)
		{
			GLogUtil.info(TAG, "picid");
		}
	}
	
	/**
	 * 根据图片文件大小，返回合适规格的图像缓存
	 * @param path
	 * @return
	 */
	public static Bitmap fitSizeImg(String path)
	{
		Bitmap resizeBmp = null;
		if(path != null && path.length() >= 1)
		{
				File file = new File(path);
				BitmapFactory.Options opts=new BitmapFactory.Options();
				if(file.length() < 20480)
				{ //0-20KB
					opts.inSampleSize = 1;
				}
				else if(file.length() < 51200)
				{ //50KB
					opts.inSampleSize = 2;
				}
				else if(file.length() < 307200)
				{ //300KB
					opts.inSampleSize = 4;
				}
				else if(file.length() < 819200)
				{ //800KB
					opts.inSampleSize = 6;
				}
				else if(file.length() < 1048576)
				{ //1M
					opts.inSampleSize = 8;
				}
				else
				{
					opts.inSampleSize = 10;
				}
				resizeBmp = BitmapFactory.decodeFile(file.getPath(),opts);
		}
		return resizeBmp;
	}
	
	/**
	 * BaseAsyncTask used by photoUpload; cancelling does nothing beyond the base class.
	 */
	private class GetAllResourceTask extends BaseAsyncTask
	{

		public GetAllResourceTask(Context context) 
		{
			super(context);
		}

		@Override
		protected void onCancel() 
		{
			
		}
	}
}
