/*
 * Pairs a string key with an untyped value so it can be carried as a single object.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

public class EventEntity implements Serializable {
	public String key;
	
	/**
	 * Typed as Object, so readers must cast it to the type the key implies.
	 */
	public Object value;
	
	public EventEntity(String key,Object value){
		this.key=key;
		this.value=value;
	}
}
