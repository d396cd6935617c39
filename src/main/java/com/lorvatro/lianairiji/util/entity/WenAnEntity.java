/*
 * Serializable holder for a single text string, shown in a list row by WenAnViewBinder.
 */
package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

public class WenAnEntity implements Serializable {
    public String wenanContent;

    public String getWenanContent() {
        return wenanContent;
    }

    public void setWenanContent(String wenanContent) {
        this.wenanContent = wenanContent;
    }
}
