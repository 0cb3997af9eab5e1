/*
 * A single callback that hands a received data object to its listener.
 */
package com.misanix.teacher.connector;

public interface MessageData {
    void msg_Data(Object object);
}
