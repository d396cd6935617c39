/*
 * Stand-in for the Matisse image picker's CaptureStrategy (com.zhihu.matisse.internal.entity),
 * which no registry serves: only the constructor this app calls. It names the FileProvider
 * authority a camera capture would be written through.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
