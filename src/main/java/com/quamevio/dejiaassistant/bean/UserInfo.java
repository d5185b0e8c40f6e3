/*
 * Serializable user profile holding the login, client and display fields that the app keeps about
 * one user.
 */
package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * A fixed value keeps previously serialized instances readable when the class is recompiled.
	 */
	private static final long serialVersionUID = 6360558216709818222L;
	public int id;
	public String uid; // 用户编号
	public String thirdtype;// 第三方类型:用户本身,微信，微博，QQ
	public String phone; // 用户手机号
	public String password;// 用户登录密码
	public String version;// 客户端版本号
	public String platform;// 客户端平台 1.Android , 2 IOS
	public String nikeName;// 用户昵称
	public String iconUrl; // 用户icon图片本地url

	@Override
	public String toString() {
		// Concatenates every instance field except serialVersionUID into one line.
		return "UserInfo [id=" + id + ", uid=" + uid + ", thirdtype="
				+ thirdtype + ", phone=" + phone + ", password=" + password
				+ ", version=" + version + ", platform=" + platform
				+ ", nikeName=" + nikeName + ", iconUrl=" + iconUrl + "]";
	}

}
