/*
 * Holds one post: caption, link, creation time, filter, id, location, and a map from media type to
 * its renditions at each resolution. The main type is inferred from whether the map has a video
 * entry. That same choice picks the file extension, so the two helpers always agree. A clicked
 * flag, toggled by callers, is kept alongside the data.
 */
package solnenix.com.likes.models;

import solnenix.com.likes.enums.media_res;
import solnenix.com.likes.enums.media_type;

import java.util.HashMap;

public class base {
    /**
     * Starts false; each changeClicked call flips it, so two calls restore the original value.
     */
    private boolean clicked = false;

    /**
     * The outer key is the media type and the inner key is the resolution. The constructor stores
     * the map it is given as is.
     */
    private HashMap<media_type, HashMap<media_res, media>> mediaMap;
    private String caption,link,created_time,filter,id;
    private location mLocation;

    public base(HashMap<media_type, HashMap<media_res, media>> mediaMap, String caption, String link, String created_time, String filter, String id, location mLocation) {
        this.mediaMap = mediaMap;
        this.caption = caption;
        this.link = link;
        this.created_time = created_time;
        this.filter = filter;
        this.id = id;
        this.mLocation = mLocation;
    }
    public void changeClicked()
    {
        clicked = !clicked;

    }

    public boolean getClicked()
    {
        return clicked;
    }

    public location getmLocation() {
        return mLocation;
    }

    public String getCaption() {
        return caption;
    }

    public String getLink() {
        return link;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getFilter() {
        return filter;
    }

    public String getId() {
        return id;
    }
    public media_type getMainType()
    {
        // A post with both image and video entries counts as VIDEO; a post with no VIDEO key
        // counts as IMAGE.
        return mediaMap.get(media_type.VIDEO) == null ? media_type.IMAGE : media_type.VIDEO;
    }

    public media getMedia(media_res res, media_type type)
    {
        // The requested type must be present in the map; otherwise the outer lookup yields null
        // and the chained get throws NullPointerException.
        return mediaMap.get(type).get(res);
    }

    public String getExtension()
    {
        // Example: a post whose map has a VIDEO entry gets ".mp4"; any other post gets ".png".
        return getMainType() == media_type.IMAGE ? ".png" : ".mp4";
    }

}
