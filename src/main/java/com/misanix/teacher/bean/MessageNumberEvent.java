/*
 * Event object carrying a single TAG string, given at construction and replaceable by setTAG.
 */
package com.misanix.teacher.bean;

public class MessageNumberEvent {
    private String TAG;

    public MessageNumberEvent(String TAG) {
        this.TAG = TAG;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
