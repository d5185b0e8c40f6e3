package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class LoginEntity extends BaseEntity
{
	// 登录信息
	public List<LoginItem> items;

	public static class LoginItem implements Serializable
	{
		private static final long serialVersionUID = -2164655748575984946L;

		public String token; // 令牌
		public String prize ;//奖金
		public String user_pic ;//头像
		public String area_code ;//国家/地区代码
		public String country ;//国家
		public String mobile_tel ;//绑定电话
		public String is_complete ;//信息是否完善(0=未完善,1=完善)
		/**
		 * notice_type and language use different code tables. English (US) is 2 as notice_type but
		 * 4 as language, so never map one to the other by number.
		 */
		public String notice_type ;//通知类型（对应不同国家语言） 
		/** 1=英语（UK）
		2=英语（US）
		3=西语
		4=俄语 */
		public String language ;//语言代码
		/** 语言代码
		1=English(UK)
		2=Español
		3=Русский
		4=English(US)
		5=简体中文（CN）
		6=ภาษาภาษาไทย(泰语)
		7=Tiếng việt(越南语) */

		public String user_level ;//用户级别
		public String user_level_val;//用户级别说明
		public String is_leader ;//是否领导人(0-不是； 1-是)

		public String is_famous_show ;//是否显示名家堂
		public String is_complain_show ;//是否显示投诉
		
		public String no; //用户编号
		public String choose_msp_name;//我的运营商
		public String msp_id; // 运营商代码
		
		public String nick_name;//昵称
		}
}
