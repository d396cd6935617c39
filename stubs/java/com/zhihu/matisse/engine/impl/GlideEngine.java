/*
 * Stand-in for the Matisse image picker's GlideEngine (com.zhihu.matisse.engine.impl), which no
 * registry serves: only the constructor this app calls. The system picker draws its own
 * thumbnails, so there is nothing for it to load.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {

    public GlideEngine() {
    }
}
