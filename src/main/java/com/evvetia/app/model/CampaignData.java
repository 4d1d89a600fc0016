/*
 * Serializable holder of campaign text, a link, two button labels, an image URL and an enabled
 * flag, all public mutable fields.
 */
package com.evvetia.app.model;

import java.io.Serializable;

public class CampaignData implements Serializable {
	
	/**
	 * Changing this ID makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5117399408042286632L;
	
	public String tag;
	
	public String title;
	
	public String content;
	
	public String subtitle;
	
	public String linkText;
	
	public String linkUrl;
	
	public String cancel;
	
	public String ok;
	
	public String imageUrl;
	
	public boolean enabled;

}
