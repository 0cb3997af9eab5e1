/*
 * Callbacks that receive a data object and a notification text string.
 */
package com.misanix.teacher.connector;

public interface LoginMessage {
    void msg_Data(Object obj);
    void notifi_Data(String msg);
}
