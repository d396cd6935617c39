/*
 * Stand-in for the Matisse image picker's OnSelectedListener (com.zhihu.matisse.listener), which
 * no registry serves: only the member this app implements.
 */
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {

    void onSelected(List<Uri> uriList, List<String> pathList);
}
