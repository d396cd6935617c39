/*
 * Single-method callback handed to AvchatGiftView, receiving one string.
 */
package com.lorvatro.lianairiji.util.gift;

public interface IGiftSelectedListener {

    void onGiftSelected(String avChatItemString);

}
