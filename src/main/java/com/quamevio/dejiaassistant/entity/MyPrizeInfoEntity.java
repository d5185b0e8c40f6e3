package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MyPrizeInfoEntity extends BaseEntity {

	public List<MyPrizeInfo> items;

	/**
	 * Bonus progress for the left and right areas. Counts and amounts are text and must be parsed
	 * before they are compared.
	 */
	public static class MyPrizeInfo implements Serializable {
		public String left_name; // 左区域跟踪编号
		public String left_light_cnt; // 左区域亮灯个数
		public String left_unlight_cnt; // 左区域暗灯个数
		public String right_name; // 右区域跟踪编号
		public String right_light_cnt; // 右区域亮灯个数
		public String right_unlight_cnt; // 右区域暗灯个数
		public String condition_name; // 条件名称
		public String need_prize; // 奖金差
		/**
		 * Per their own comments, ach_prize_count_1 and both show_* counts carry this same value.
		 */
		public String ach_prize_count; // 左或右区域最小灯数
		public String need_prize_count; // 距离达成奖金还差组数
		public String prize; // 奖金金额
		public String pv; // 暂无该字段 积分，老客户端没用，不做显示
		public String up_pv; // 暂无该字段 升一级除了积分同样不做显示
		public String unlight_prize_pic; // 未亮灯图片
		public String light_prize_pic; // 已亮灯图片
		public String prize_name; // 奖金名称
		public String prize_pic; // 奖金图片
		/**
		 * "1" means the current month and "0" means otherwise.
		 */
		public String is_cur_month; // 1-是，0-否
		public String up_prize; // 升级后奖金等级
		public String up_prize_name; // 升级后奖金等级名称
		public String up_prize_pic; // 升级后奖金等级图片
		public String ach_prize_count_1; // 左或右区域最小灯数，等同于ach_prize_count
		public String max_prize; // 下一等级奖金等级
		public String max_prize_name; // 下一等级奖金等级名称
		public String max_prize_pic; // 下一等级奖金等级图片
		public String show_ach_prize_count; // 显示的当前组数，同ach_prize_count

		public String show_ach_prize_count_1;// 显示的当前组数，同ach_prize_count_1
		public String show_need_prize; // 距离下一级距离
	}
}
