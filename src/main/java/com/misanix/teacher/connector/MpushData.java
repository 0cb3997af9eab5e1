/*
 * Callbacks for sending a command string with a type, and for being kicked offline.
 */
package com.misanix.teacher.connector;

/**
 * 被踢下线
 */
public interface MpushData {
    void sendData(String command, int type);
    void onKick();
}
