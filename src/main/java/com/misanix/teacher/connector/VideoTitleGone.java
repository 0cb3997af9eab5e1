/*
 * A listener interface that declares a single callback with no arguments.
 */
package com.misanix.teacher.connector;

public interface VideoTitleGone {
    void onSueescc();
}
