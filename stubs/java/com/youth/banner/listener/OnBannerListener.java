/*
 * Stand-in for Banner 1.x's OnBannerListener (com.youth.banner.listener), which no registry
 * serves: only the member this app implements.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
