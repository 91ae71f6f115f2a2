/*
 * Data holder for one list entry: a video id, subtitle, image URL and title, all Strings, kept in
 * public fields with simple accessors. It implements Serializable, so a whole item can travel as
 * an Intent extra.
 */
package solnodor.jp.nissho.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public String videoId;
    public String subtitle;
    public String imageUrl;
    public String title;
    public VideoItem(String videoId, String subtitle, String imageUrl, String title) {
        this.videoId = videoId;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.title = title;
    }
    /**
     * Lets the JSON parser create an empty item and fill it through the setters.
     */
    public VideoItem(){

    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
