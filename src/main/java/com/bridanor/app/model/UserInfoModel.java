/*
 * Carries one user's identity, token, logos, phone number, session ids and binding data as plain
 * String fields, each with a getter and setter. Nothing is validated, so any field may be null or
 * empty. Implementing Serializable lets an instance be put in an Intent or Bundle or written to a
 * stream, and the fixed serialVersionUID keeps earlier serialized forms readable while the fields
 * stay compatible.
 */
package com.bridanor.app.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6636359179240773751L;
	private String userId;
	private String userCode;
	private String userName;
	private String password;
	private String hydm;
	private String hyName;
	private String tokenId;
	private String largeLogo;
	private String middleLogo;
	private String smallLogo;
	private String phoneNo;

	private String sessionid;
	private String sessionidTo;
	
	private String userType;
	private String bindName;
	private String bindId;
	
	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public UserInfoModel() {
	}

	/**
	 * Fills the seven login fields; the logo, phone, session, type and binding fields stay null
	 * until set.
	 */
	public UserInfoModel(String userId, String userCode, String userName, String password, String hydm, String hyName, String tokenId) {
		this.userId = userId;
		this.userCode = userCode;
		this.userName = userName;
		this.password = password;
		this.hydm = hydm;
		this.hyName = hyName;
		this.tokenId = tokenId;
	}
	
	/**
	 * Sets userId, userCode, tokenId and bindId from its arguments; userName, password, the logos,
	 * phone and session fields stay null.
	 */
	public UserInfoModel(String userId, String userCode, String tokenId, String bindId) {
		this.userId = userId;
		this.userCode = userCode;
		this.tokenId = tokenId;
		this.bindName = bindName;
		this.bindId = bindId;
	}	

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHydm() {
		return hydm;
	}

	public void setHydm(String hydm) {
		this.hydm = hydm;
	}

	public String getHyName() {
		return hyName;
	}

	public void setHyName(String hyName) {
		this.hyName = hyName;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getLargeLogo() {
		return largeLogo;
	}

	public void setLargeLogo(String largeLogo) {
		this.largeLogo = largeLogo;
	}

	public String getMiddleLogo() {
		return middleLogo;
	}

	public void setMiddleLogo(String middleLogo) {
		this.middleLogo = middleLogo;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessionidTo() {
		return sessionidTo;
	}

	public void setSessionidTo(String sessionidTo) {
		this.sessionidTo = sessionidTo;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}
	
	
}
