/*
 * Runs a started service that downloads the app's APK on a background thread and shows its
 * progress in a status-bar notification. Callers send an action Intent through serviceStart or
 * serviceStop, and onStartCommand routes it to start or stop. FileDownloader's listener callbacks
 * move the notification from waiting to a percentage bar. On finish they open the package
 * installer; on failure they show a notification whose tap sends the restart action. The
 * serviceStarted flag stops a second start from launching a parallel download.
 */
package com.bridanor.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;

import java.io.File;

public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	/**
	 * Set once a download is launched and cleared by stop and reset, so only one download runs
	 * until one of those happens.
	 */
	private boolean serviceStarted;

	private NotificationManager notificationManager;
	private Notification notification;

	/**
	 * Assigned on the worker thread inside download, but read by stop and reset.
	 */
	private FileDownloader downloader;
	
	/**
	 * Total size from onDownloadStart, used as the divisor in onDownloadSize.
	 */
	private long fileSize ;
	private String downloadUrl ;
	private String fileName;
	private String filedir ;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		// A null intent is handled like an explicit stop request.
		if (intent == null
				|| "com.bridanor.common.download.UpdateService.STOP".equals(intent.getAction())) {
			stop();
		} else if ("com.bridanor.common.download.UpdateService.STRAT".equals(intent.getAction())) {
			start();
		} else if ("com.bridanor.common.download.UpdateService.RESTRAT".equals(intent.getAction())) {
			start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void start() {
		if (!serviceStarted) {
			initNotification();
			
			// filedir keeps the trailing separator because reset joins it to file names by plain
			// concatenation.
			fileName =  Constant.APK_SAVE + File.separator + Constant.APK_NAME;
			filedir = Constant.APK_SAVE + File.separator;
			File saveDir = new File(Constant.APK_SAVE);
			download(Constant.APK_URL, saveDir);
			
			// Set as soon as the thread is launched, not when the download ends.
			serviceStarted = true;
		}
	}

	private void stop() {
		if (serviceStarted) {

			if (downloader != null) {
				downloader.stop();
				downloader = null;
			}

			// Every notification is posted under the layout id of more_update_notify, so this one
			// cancel removes whichever of them is showing.
			notificationManager.cancel(GResource.getInstance(this).getLayoutId("more_update_notify"));

			serviceStarted = false;
		}

		// Runs even when nothing was started, so a stop action always ends the service.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void download(final String downloadUrl, final File saveDir) {
		new Thread(new Runnable() {
			public void run() {
				try {
					downloader = new FileDownloader(UpdateService.this,
							downloadUrl, saveDir, 3);
					downloader.download(new FileDownloader.DownloadProgressListener() {

						@Override
						public void onDownloadStart(long filesize, File file) {
							
							// A null file ends the service without posting any notification.
							if (file == null){//停止
								UpdateService.this.stopSelf();
							}else{
								fileSize = filesize ;
								notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForWaiting());
							}

						}

						@Override
						public void onDownloadSize(long cursize) {
							// Float arithmetic gives whole percentages, e.g. 2,500,000 of
							// 10,000,000 bytes gives 250000000f / 10000000 = 25.0, cast to 25.
							int percent = (int)(cursize * 100f / fileSize);
							notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForDownloading(percent));
						}
						
						@Override
						public void onDownloadFinish(long cursize) {
							notificationManager.cancel(GResource.getInstance().getLayoutId("more_update_notify"));
							// The installer is opened before the service stops itself; the APK
							// file stays on disk.
							gotoInstall(UpdateService.this,fileName);
							UpdateService.this.stopSelf();

						}

						@Override
						public void onDownloadFailed(String msg) {
							notificationManager.cancel(GResource.getInstance().getLayoutId("more_update_notify"));
							notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForDownloadFailed(msg));
							// Clears the started flag and deletes partial files, so a tap on the
							// failure notification starts over from nothing.
							reset();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void initNotification() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

	}
	
	/**
	*下载失败而停止 则 删除将要下载文件
	*/
	public void reset(){
		serviceStarted = false;

		downloader.stop();
		
		// Removes every file in the save directory ending in .apk or -incomplete, not only the
		// file for this download.
		String files[]=new File(filedir).list();

		
		for (int i=0;i<files.length;i++){
			if ( files[i].endsWith(".apk") || files[i].endsWith("-incomplete") ){
				File tmpFile = new File(filedir + files[i]);
				if (tmpFile.exists()){
					tmpFile.delete();
				}
			}
		}
	}

	private Notification createNotificationForWaiting() {

		Intent intent = new Intent(this, UpdateService.class);
		intent.setPackage("com.bridanor.common.download");
		intent.setAction("com.bridanor.common.download.UpdateService.STOP");
		// Request code and flags are 0 for all three notifications. The stop and restart
		// PendingIntents still differ because their actions differ.
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon( GResource.getInstance(this).getDrawableId("app_logo"))
				.setContentTitle("软件更新")
				.setContentText("正在准备下载（点击取消）")
				.setProgress(0, 0, true)
				.setOngoing(true)
				.setTicker("准备下载")
				.setContentIntent(pintent);
		return builder.build();
	}

	private Notification createNotificationForDownloading(int percent) {

		Intent intent = new Intent(this, UpdateService.class);
		intent.setPackage("com.bridanor.common.download");
		intent.setAction("com.bridanor.common.download.UpdateService.STOP");
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon( GResource.getInstance(this).getDrawableId("app_logo"))
				.setContentTitle("软件更新")
				.setContentText("正在下载（点击取消）")
				.setProgress(100, percent, false)
				.setContentInfo( percent + "%")
				.setOngoing(true)
				.setTicker("正在下载")
				.setContentIntent(pintent);

		return builder.build();
	}

	private Notification createNotificationForDownloadFailed(String msg) {

		Intent intent = new Intent(this, UpdateService.class);
		intent.setPackage("com.bridanor.common.download");
		intent.setAction("com.bridanor.common.download.UpdateService.RESTRAT");
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(GResource.getInstance(this).getDrawableId("app_logo"))
		.setContentTitle("软件更新")
		.setContentText(msg+"！（点击重新开始）")
		.setTicker("更新失败")
		.setContentIntent(pintent);

		return builder.build();
	}
	
	/**
	 * Sends the start action. A call made while a download is running is ignored by the flag check
	 * in start.
	 */
	public static void serviceStart(Context context,boolean isNeedStart) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.setPackage("com.bridanor.common.download");
		intent.setAction("com.bridanor.common.download.UpdateService.STRAT");
		context.startService(intent);
	}

	public static void serviceStop(Context context) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.setPackage("com.bridanor.common.download");
		intent.setAction("com.bridanor.common.download.UpdateService.STOP");
		context.startService(intent);
	}
	
   
	/**
	 * Opens the system package installer on the file through a file Uri, and does nothing if the
	 * path is null or the file is missing. FLAG_ACTIVITY_NEW_TASK is needed because the context
	 * may be a Service rather than an Activity.
	 */
	public static void gotoInstall(final Context context,final String filePath){
		GLogUtil.debug(TAG, filePath);
		if(filePath!=null&&new File(filePath).exists()){
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

}
