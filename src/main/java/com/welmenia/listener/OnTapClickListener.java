/*
 * Tap callback that carries an index and an untyped object with it.
 */
package com.welmenia.listener;

/**
 * 类描述： OnTapClickListener
 */
public interface OnTapClickListener {
    void onTapClick(int index, Object object);
}
