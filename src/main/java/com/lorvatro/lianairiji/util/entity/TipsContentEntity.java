/*
 * Holds one piece of tip text that TipsContentViewBinder puts into a row.
 */
package com.lorvatro.lianairiji.util.entity;

public class TipsContentEntity {
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
