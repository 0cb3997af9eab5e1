/*
 * Callback contract for right and left slide gestures, one method each.
 */
package com.welmenia.listener;

/**
 * 类描述： 控制滑动监听接口  
 */
public interface CustomTouchListener {
    void onRightSlide();

    void onLeftSlide();
}
