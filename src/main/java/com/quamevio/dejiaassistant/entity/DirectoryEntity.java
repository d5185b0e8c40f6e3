/*
 * Models a directory reply that repeats BaseEntity's status fields and success check instead of
 * extending it. It adds a module list, a config block and a set of display labels.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class DirectoryEntity {

	public String ret;
	public String msg;
	public String data_string;
	public ConfigEntity configs;
	public LabelEntity labels;

	/**
	 * Declared as a raw List, so its elements come out as Object and need a cast.
	 */
	public List items;
	public List<Directory> modules;

	/**
	 * Counts only an exact "0" as success; a null ret gives false.
	 */
	public boolean isSuccess() {
		return "0".equals(ret);
	}

	public static class ConfigEntity {
		public String pay_pw_countdown;
	}

	public static class Directory {
		public String module_id;
		public String module_name;
		/**
		 * Refers to another module by its id.
		 */
		public String parent_module_id;
	}

	public static class LabelEntity {
		public String tuijianren;
		public String anzhiren;
		public String pv;
		public String shichang;
		public String shichang1;
		public String shichang2;
		public String reg_level_text;
		public String reg_active_text;
		public String refund_text;
	}

}
