/*
 * Result carrying picture codes, each a Base64 image in code_pic paired with the code_pic_id
 * string held beside it; both fields are plain Strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class PictureCodeEntity extends BaseEntity {
	private static final long serialVersionUID = -1210055324821560499L;

	public List<PictureCode> items;

	public static class PictureCode implements Serializable {
		private static final long serialVersionUID = 2372199084495653900L;

		public String code_pic; // Base64 图片
		public String code_pic_id;
	}
}
