/*
 * Callback type with one method that receives its data as an untyped Object.
 */
package com.misanix.teacher.bean;

public interface MessageData {
    void msg_Data(Object data);
}
