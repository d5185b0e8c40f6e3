/*
 * An image reference that is either a local resource id or a thumbnail and full-size URL pair. It
 * can be read from and written to JSON, and it keeps a selected flag toggled through its
 * accessors.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEntity implements Serializable{
	
	public String imgType = "";
	public String imgUrl = "";
	public String thumbnailsUrl = "";
	public int resId = 0;
	
	private boolean selected = false;
	
	private ImageEntity(){ }
	
	public ImageEntity(int resId){
		this.resId = resId;
	}
	
	public ImageEntity(String thumbnailsUrl,String imgUrl){
		this.thumbnailsUrl = thumbnailsUrl;
		this.imgUrl = imgUrl;
	}
	
	/**
	 * A null object leaves every field at its default. optString returns an empty string for a
	 * missing key, so these fields never become null here.
	 */
	public ImageEntity(JSONObject object){
		if(object == null)
			return ;
		
		imgType = object.optString("ImgType");
		imgUrl = object.optString("ImgUrl");
		thumbnailsUrl = object.optString("ThumbnailsUrl");
	}
	
	/**
	 * Writes only ImgUrl and ThumbnailsUrl. Passing the result back through the JSONObject
	 * constructor therefore yields an empty imgType.
	 */
	public JSONObject getJSONObject(){
		JSONObject object = new JSONObject();
		try {
			object.put("ImgUrl", imgUrl);
			object.put("ThumbnailsUrl", thumbnailsUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public void setSelected(boolean sel){
		this.selected = sel;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
}
