/*
 * Lists available languages; each entry holds only a display name, set through its one-argument
 * constructor.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class LanguageEntity extends BaseEntity
{
	private static final long serialVersionUID = -3542218997032312959L;

	public List<LanguageInfo> items;
	
	public static class LanguageInfo implements Serializable
	{
		public String language_name;
		
		public LanguageInfo(String string) {
			this.language_name = string;
		}
	}
	
}
