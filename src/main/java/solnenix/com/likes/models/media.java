/*
 * Describes one rendition of a post's media: its type, resolution, URL and pixel size. All of
 * these are set once in the constructor and are only read afterwards.
 */
package solnenix.com.likes.models;

import solnenix.com.likes.enums.media_res;
import solnenix.com.likes.enums.media_type;

public class media
{
    private media_type type;
    private media_res res;
    private String url;
    private int width,height;

    public media(media_type type, media_res res, String url, int w, int h)
    {
        this.type = type;
        this.res = res;
        this.url = url;
        this.width = w;
        this.height = h;
    }



    public media_type getType() {
        return type;
    }

    public media_res getRes() {
        return res;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
