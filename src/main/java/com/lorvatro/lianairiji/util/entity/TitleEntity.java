/*
 * Holds a section heading string that TitleViewBinder reads.
 */
package com.lorvatro.lianairiji.util.entity;

//标题
public class TitleEntity {
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
