/*
 * Keeps the current user model and a page flag in one lazily created, process-wide instance. The
 * static login and binding checks read the token and bind id from that model.
 */
package com.bridanor.common.manager;

import android.text.TextUtils;

import com.bridanor.app.model.UserInfoModel;

public class UserInfoManager {
	private static UserInfoManager userInfoManager = null;
	private UserInfoModel user ;
	private boolean isSet2Page = false ;
	
	public static UserInfoManager getInstance(){
		if(userInfoManager == null){
			userInfoManager = new UserInfoManager();
		}
		return userInfoManager;
	}
	
	public UserInfoModel getUser() {
		return user;
	}

	/**
	 * Logged in means a user is stored and its token is non-empty; TextUtils.isEmpty treats null
	 * and "" alike.
	 */
	public static boolean hasLogined(){
		return UserInfoManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserInfoManager.getInstance().getUser().getTokenId());
	}
	
	public static boolean hasBinded(){
		// Same as hasLogined, plus the bind id must also be non-empty.
		return UserInfoManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserInfoManager.getInstance().getUser().getTokenId()) && !TextUtils.isEmpty(UserInfoManager.getInstance().getUser().getBindId());
	}
	
	public void setUser(UserInfoModel user, boolean isSet2Page) {
		
		// A null user is ignored, so the previous user and flag stay in place; clearUser is the
		// only way to drop them.
		if(user != null){
			this.user = user;
			this.isSet2Page = isSet2Page; 
		}
	}

	public void setToken(String tokenid,String bindingId){
		// Does nothing until setUser has stored a model, so the token is lost if it is set first.
		if(user!=null){
			user.setTokenId(tokenid);
			user.setBindId(bindingId);
		}
	}

	public void clearUser() {
		this.user = null;
		this.isSet2Page = false ;
	}
	
	public boolean isSet2Page() {
		return isSet2Page;
	}

	public void set2Page(boolean isSet2Page) {
		this.isSet2Page = isSet2Page;
	}
}
