/* Stand-in for the mediation host's native ad record (not the real host). */
package com.galribex.natives;

import com.galribex.util.obj.Ration;

public class NativeAdInfo {
    private Ration ration;
    private Object origin;
    private String title;
    private String description;
    private String link;
    private String iconUrl;
    private String imageUrl;

    public void setRation(Ration ration) {
        this.ration = ration;
    }

    /** The network's own ad object, which the host hands back on impressions and clicks. */
    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public Object getOrigin() {
        return origin;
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
