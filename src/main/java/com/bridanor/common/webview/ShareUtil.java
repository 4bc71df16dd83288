/*
 * Configures a Umeng social share service and fills it with per-platform share content taken from
 * a ShareModel. One UMSocialService, fetched at construction under the "com.umeng.share"
 * descriptor, is shared by all methods. configSharePlatforms registers Sina and Tencent Weibo SSO
 * handlers plus WeChat, WeChat Moments, SMS and email handlers. setShareContent gives each
 * platform its own media object built from the model, and getUMSocialService hands the configured
 * service to the caller. WeChat credentials are read from string resources keyed by the package
 * name.
 */
package com.bridanor.common.webview;

import android.app.Activity;

import com.bridanor.common.appclass.AppRString;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.StringUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {
	private Activity activity;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public ShareUtil(Activity activity) {
		this.activity = activity;
		// TAG is already set here because field initializers run before the constructor body, even
		// though the field is declared further down.
		GLogUtil.info(TAG,"ShareUtil constractor");
	}

	/**
	 * 配置分享平台参数
	 */
	public void configSharePlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		 addWXPlatform();
		 addSMS();
		 addEmail();
	}
	
	
	/**
	 * 为各平台分别设置分享内容
	 */
	public void setShareContent(ShareModel model) {
		
		// Only a non-empty image URL yields a remote image; without one, the platforms below get
		// no image except mail, which keeps the local logo.
		UMImage urlImage = null;
		if (!StringUtil.isEmpty(model.getImageUrl()))
			urlImage = new UMImage(activity, model.getImageUrl());
		// app默认图标
		int rimageId = GResource.getInstance().getDrawableId("logo2");
		// The app logo image, used only as the mail content's default image.
		UMImage localImage = new UMImage(activity, rimageId);

		// 设置微信分享的
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(model.getContent());
		weixinContent.setTitle(model.getTitle());
		// Target links are set only when non-empty, so an empty URL is never passed to any
		// platform.
		if (!StringUtil.isEmpty(model.getTargetUrl()))
			weixinContent.setTargetUrl(model.getTargetUrl());
		if (urlImage != null)
			weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(model.getContent());

		circleMedia.setTitle(model.getTitle());
		if (urlImage != null)
			circleMedia.setShareMedia(urlImage);
		if (!StringUtil.isEmpty(model.getTargetUrl()))
			circleMedia.setTargetUrl(model.getTargetUrl());
		mController.setShareMedia(circleMedia);
		
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(model.getContent());
		 
		if (!StringUtil.isEmpty(model.getTargetUrl()))
			qzone.setTargetUrl(model.getTargetUrl());
		qzone.setTitle(model.getTitle());
		if (urlImage != null)
			qzone.setShareMedia(urlImage);

		mController.setShareMedia(qzone);

		// 设置QQ分享参数
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(model.getTitle());
		qqShareContent.setShareContent(model.getContent());
		if (!StringUtil.isEmpty(model.getTargetUrl()))
			qqShareContent.setTargetUrl(model.getTargetUrl());
		mController.setShareMedia(qqShareContent);

		// 设置腾讯微博分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(model.getContent());
		// 设置tencent分享内容
		mController.setShareMedia(tencent);

		// 设置新浪微博分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(model.getContent());
		mController.setShareMedia(sinaContent);

		//设置邮件分享内容
		MailShareContent mail = new MailShareContent(localImage);
		mail.setTitle(model.getTitle());
		mail.setShareContent(model.getContent());
		if (urlImage != null)
			mail.setShareImage(urlImage);
		mController.setShareMedia(mail);
		
		//设置短信分享内容
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(model.getContent());
		if (urlImage != null)
			sms.setShareImage(urlImage);
		mController.setShareMedia(sms);
		
	}

	private String TAG = "ShareUtil";

	/**
	 * 添加微信平台分享
	 */
	public void addWXPlatform() {
		// Turns on the Umeng SDK's own logging.
		Log.LOG = true;
		AppRString appRString = AppRString.getAppRString(activity);		
		// Credentials come from resource strings named by the package name plus ".appid" or
		// ".appsecret"; for package "a.b" the keys are "a.b.appid" and "a.b.appsecret".
		String appId = appRString.getRString(appRString.getPackageName()+".appid");
		String appSecret = appRString.getRString(appRString.getPackageName() + ".appsecret");
		System.out.println("aaaaa:"+appId);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appId,
				appSecret);
		// Both handlers use the same credentials; the first registers plain WeChat, and the
		// second, flagged with setToCircle, registers WeChat Moments.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,
				appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	private void setWxSharecontent(ShareModel model){


	}
	
	public void addSMS(){  
	    // 添加短信  
	    SmsHandler smsHandler = new SmsHandler();  
	    // Registers SMS as a share target; configSharePlatforms calls this.
	    smsHandler.addToSocialSDK();
	} 
	
	public void addEmail(){  
        // 添加email  
        EmailHandler emailHandler = new EmailHandler();  
        // Registers email as a share target in the same way.
        emailHandler.addToSocialSDK();  
	} 
	
	
	/**
	 * 获取分享服务
	 */
	public UMSocialService getUMSocialService(){
		// Returns the one service that the other methods configure, so its state reflects
		// whichever of them have already run.
		return mController;
	}

	
}
