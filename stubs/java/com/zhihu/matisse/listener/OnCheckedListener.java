/*
 * Stand-in for the Matisse image picker's OnCheckedListener (com.zhihu.matisse.listener), which no
 * registry serves: only the member this app implements.
 */
package com.zhihu.matisse.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
