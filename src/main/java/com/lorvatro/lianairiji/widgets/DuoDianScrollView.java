/*
 * Lets the user drag a curved header panel down while the scroll view is at its top, then springs
 * it back with an overshoot and plays a short bounce on the panel's curve. onFinishInflate finds
 * the panel as the second child of the single RelativeLayout child, and onLayout stores the
 * panel's rest bounds in originalRect. dispatchTouchEvent then moves the panel with layout() calls
 * measured from those bounds. On release, a return animation hands off to profileAnimator once the
 * panel is near rest. These steps share changeView, originalRect, ly and pingWith.
 */
package com.lorvatro.lianairiji.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class DuoDianScrollView extends ScrollView {
    /**
     * The scroll view's first child; while it is null, touch handling falls straight through to
     * ScrollView.
     */
    private RelativeLayout contentView;
    //用来存储滚动布局中的子布局的坐标
    private Rect originalRect = new Rect();
    /**
     * Y of the gesture's reference point; drag distance is measured from it, and it follows the
     * finger on each ACTION_MOVE until a pull becomes possible.
     */
    private float startY;
    //手指向下滑动
    boolean canPullDown = false;
    //手指向上滑动
    boolean canPullUp = false;
    //子布局是否需要移动
    boolean isMove = false;
    /**
     * Screen width in pixels, assigned in the two-argument constructor; setxyr gets it as the last
     * x-like argument and gets half of it as the middle one.
     */
    int pingWith;


    /**
     * Second child of contentView, the panel that is dragged and whose curve is reshaped.
     */
    private DuoDianLayout changeView;
    /**
     * changeView.y1 captured when the bounce starts, so both bounce stages pass the same outer
     * values to setxyr.
     */
    int ay1;
    /**
     * Depth value for the curve's middle argument; with 100 the resting call passes 50, 100 and
     * 52, and the bounce runs 100 to 50 and back.
     */
    int ly = 100;

    /**
     * Puts the curve in its resting shape: with ly at 100 and a 1080 px width it passes 0, 50,
     * 540, 100, 1080, 52 to setxyr; it does nothing until changeView has been found.
     */
    public void initcurvepanel() {
        if (changeView != null) {
            changeView.setxyr(0, ly / 2, pingWith / 2, ly, pingWith, ly / 2 + 2);
        }
    }

    public DuoDianScrollView(Context context) {
        super(context);
    }

    public DuoDianScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pingWith = context.getResources().getDisplayMetrics().widthPixels;


    }

    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DuoDianScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i("dddddddddddddddddd", "222222222222222222");
        // The lookup casts the first child to RelativeLayout and its second child to
        // DuoDianLayout, so any other child types throw ClassCastException here.
        if (getChildCount() > 0) {
            contentView = (RelativeLayout) getChildAt(0);
            if (contentView.getChildCount() > 1) {
                changeView = (DuoDianLayout) contentView.getChildAt(1);
                initcurvepanel();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rest bounds are refreshed on every layout pass, so drag offsets and the return animation
        // use the panel's latest laid-out position.
        if (changeView != null) {
            originalRect.set(changeView.getLeft(), changeView.getTop(), changeView.getRight(), changeView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Edge state is sampled at touch-down so that a drag starting at the top can pull
                // the panel at once.
                canPullUp = isCanPullUp();
                canPullDown = isCanPullDown();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //判断是否上拉到达底部 或者是否下拉到达顶部
                if (canPullDown || canPullUp) {
                    float nowY = ev.getY();
                    int deltaY = (int) (nowY - startY);
                    boolean shouldMove;
                    if (canPullDown && deltaY > 0) {
                        //当手指向下滑动到达最顶部，并且手指是向下则移动
                        shouldMove = true;
                    } else if (canPullUp && deltaY < 0) {
                        //当手指向上滑动到达最底部，并且手指是向上则移动
                        shouldMove = true;
                    } else {
                        // isCanPullUp always returns false, so this yields false and the panel
                        // only moves for a downward drag while at the top.
                        shouldMove = canPullUp && canPullDown;
                    }

                    if (shouldMove) {
                        //在这里进行布局的移动，通俗地说就是滑动
                        //下拉的时候 要逐渐减小 这个布局移动的距离
                        int offset = (int) (deltaY * 0.3);
                        // The panel follows 30% of the finger travel, so a 200 px drag moves it 60
                        // px; from 750 px on it is left where it was, which stops it near 224 px
                        // (749 × 0.3).
                        if (deltaY < 750) {
                            changeView.layout(originalRect.left, originalRect.top + offset,
                                    originalRect.right, originalRect.bottom + offset);
                        }


                        // Marks the panel as displaced so that ACTION_UP animates it back.
                        isMove = true;
                    }

                } else {
                    //如果滚动布局滑动到了顶部，记录下手指的坐标，
                    //判断是否滑动到底部，再记录下手指的坐标，不过这里面要处理一些临界问题
                    startY = ev.getY();
                    // While no pull is possible, startY tracks the finger, so once the top is
                    // reached the pull is measured from that point rather than from touch-down.
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    // Animates the panel's top from where the drag left it back to its rest top
                    // over 300 ms.
                    ValueAnimator animator = ValueAnimator.ofInt(changeView.getTop(), originalRect.top);
                    animator.setDuration(300);
                    animator.start();
                    animator.setInterpolator(new OvershootInterpolator(4));
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        boolean wobbled = false;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The bottom shifts by the same amount as the top, so the panel keeps
                            // its height while it moves.
                            changeView.layout(originalRect.left, (int) animation.getAnimatedValue(),
                                    originalRect.right, changeView.getBottom() + (int) animation.getAnimatedValue() - changeView.getTop());

                            Log.i("ssssssssssssssssss", animation.getAnimatedValue() + "===" + originalRect.top);
                            // The wobble starts once, on the first frame whose top is within 10 px
                            // of rest or past it during the overshoot.
                            if (!wobbled && (int) animation.getAnimatedValue() - originalRect.top <= 10) {
                                wobbled = true;
                                profileAnimator();
                            }


                        }
                    });
                    // The flags are cleared as soon as the animation is set up, so the next
                    // gesture starts fresh.
                    canPullDown = false;
                    canPullUp = false;
                    isMove = false;

                }
                break;
            default:
                break;
        }
        // Every event also reaches ScrollView, so normal scrolling and child touches keep working
        // alongside the pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 上拉已禁用，始终返回 false
     */
    private boolean isCanPullUp() {
        return false;
    }

    /**
     * 分析是否滑动到顶部
     */
    private boolean isCanPullDown() {
        // True at scroll offset 0, or when the content ends above the viewport's bottom; for
        // example, 800 px of content in a 1000 px view at offset 0.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * Bounces the curve's middle value from ly down to ly/2 in 100 ms, then back up to ly with a
     * slight overshoot, while the other arguments stay at 0, ay1, half width, full width and ay1.
     */
    private void profileAnimator() {
        ay1 = changeView.y1;

        ValueAnimator animator = ValueAnimator.ofInt(ly, ly / 2);
        animator.setDuration(100);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (int) animation.getAnimatedValue();
                Log.i("ttttt", animatorValue + "=" + changeView.y1 + "=" + changeView.y3);
                changeView.setxyr(0, ay1, pingWith / 2, animatorValue, pingWith, ay1);
                // A frame whose value equals ly/2 (50) starts the second stage, which runs from 50
                // back to 100.
                if (animatorValue == ly / 2) {

                    Log.i("ttttttt", "start");
                    ValueAnimator animator = ValueAnimator.ofInt(ly / 2, ly);
                    animator.setDuration(100);
                    animator.setInterpolator(new OvershootInterpolator(1));
                    animator.start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatorValue = (int) animation.getAnimatedValue();
                            Log.i("ttttt", animatorValue + "=" + changeView.y1 + "=" + changeView.y3);
                            changeView.setxyr(0, ay1, pingWith / 2, animatorValue, pingWith, ay1);
                        }
                    });

                }
            }
        });


    }


}
