/*
 * Holds one photo record as string fields plus an int cover flag.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One photo of an album; is_cover is 1 for the album cover.
 */
public class PicassoImageBean implements Serializable {
    /**
     * No serialVersionUID is declared, so changing the field set breaks reading copies serialized
     * earlier.
     */
    String id;
    String user_id;
    String cat_id;
    String img;
    String add_time;
    /**
     * Defaults to 0, so a photo never marked reads as not the cover.
     */
    int is_cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getIs_cover() {
        return is_cover;
    }

    public void setIs_cover(int is_cover) {
        this.is_cover = is_cover;
    }
}
