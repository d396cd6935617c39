/*
 * Plain holder for one banner, filled field by field through setters; every field is text,
 * including the id.
 */
package com.lorvatro.lianairiji.util.entity;

/**
 * One home page banner: image, jump type and jump target.
 */
public class BannerEntity {
    /**
     * Fields are package-private, so code in this package can read them directly; outside it, only
     * the getters reach them.
     */
    String id;
    String imgUrl;
    String goType;
    String goContent;
    String remarks;

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGoType() {
        return goType;
    }

    public void setGoType(String goType) {
        this.goType = goType;
    }

    public String getGoContent() {
        return goContent;
    }

    public void setGoContent(String goContent) {
        this.goContent = goContent;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
