/* Stand-in for the mediation host's native ad record (not the real host). */
package com.galribex.natives;

import com.galribex.util.obj.Ration;

public class NativeAdInfo {
    private String title;
    private String description;
    private String link;
    private String iconUrl;
    private String imageUrl;

    public void setRation(Ration ration) {
        // This stand-in's host keeps no impressions, so it needs neither the ration nor the origin.
    }

    /** The network's own ad object. */
    public void setOrigin(Object origin) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
