/*
 * A general response whose items are plain string-to-string maps rather than typed classes;
 * toString shows the whole list.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;
import java.util.Map;

public class MapEntity extends BaseEntity {

	/** long: serialVersionUID */
	private static final long serialVersionUID = 8743785471046627144L;

	public List<Map<String,String>> items;
	
	@Override
	public String toString() {
		return "MapEntity [items=" + items + "]";
	}
}
