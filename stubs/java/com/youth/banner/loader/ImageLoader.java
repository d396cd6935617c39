/*
 * Stand-in for Banner 1.x's ImageLoader (com.youth.banner.loader), which no registry serves: only
 * the member this app overrides. Banner calls it once for every page it creates.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
