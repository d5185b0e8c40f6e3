package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class MyInfoEntity extends BaseEntity {

	/** long: serialVersionUID */
	private static final long serialVersionUID = -2203493439712610214L;
	public List<MyInfoItem> items;
	
	/**
	 * Profile fields for the current user. Numbers such as prize, mem_pv and days are kept as
	 * text.
	 */
	public static class MyInfoItem{
		public String mall7_no;			//用户号
		public String user_pic;			//用户头像
		public String nick_name;		//用户昵称
		public String user_level;		//用户级别
		public String prize;   			//我的奖金
		public String mobile_tel;		//手机号码
		public String mem_pv;   		//积分
		public String is_active;		//是否激活
		public String active_date;	//激活日期
		public String active_notes;  //激活未消费注记
		public String user_level_val;	//用户级别说明
		public String days;			//天数
		public String create_time;		//注册日期
		public String card_count;		//金卡可使用红包金额
		public String email;	//邮箱
		public String upgrade_days; //升级天数
		public String is_complain_show; // 是否显示投诉
		public String is_famous_show; // 是否显示名家堂
		public String area_performance;// 区域业绩
		/**
		 * Compared as text: "fund" shows the fund entry and "Nofund" hides it. Case matters.
		 */
		public String is_show_fund;// Nofund（不显示），fund(显示）
		public String valid_amount;//有效积分(有效消费值)
	}
}
