/*
 * Declares two no-argument callbacks, onImmutable and reclaim, for scroll-state listeners.
 */
package com.lorvatro.lianairiji.adapter;

public interface IScrollStateListener {
    void onImmutable();

    void reclaim();
}
