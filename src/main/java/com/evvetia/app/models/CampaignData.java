/*
 * A serializable bag of public text fields for a campaign dialog, with its link, image and button
 * labels.
 */
package com.evvetia.app.models;

import java.io.Serializable;

public class CampaignData implements Serializable {

    public String tag;
    public String title;
    public String subtitle;
    public String content;
    public String linkUrl;
    public String imageUrl;
    public String linkText;
    public String ok;
    public String cancel;
    public boolean enabled;

    /**
     * A fixed ID keeps earlier serialized instances readable.
     */
    private static final long serialVersionUID = -5117399408042286632L;
}
