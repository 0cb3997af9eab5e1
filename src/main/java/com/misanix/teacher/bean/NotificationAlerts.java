/*
 * Holds three notification settings as strings rather than booleans, each with a getter and
 * setter. All three are null until set, and the class itself does not fix which string values mean
 * on or off, so readers and writers must agree on them.
 */
package com.misanix.teacher.bean;

/**
 * 消息推送设置
 */

public class NotificationAlerts {

    private String isReceiveMessageAlerts; //是否接收消息提醒
    private String isNotificationAlerts; //是否通知提醒
    private String isReceiveNotification;//接收通知消息

    public String getIsReceiveMessageAlerts() {
        return isReceiveMessageAlerts;
    }

    public void setIsReceiveMessageAlerts(String isReceiveMessageAlerts) {
        this.isReceiveMessageAlerts = isReceiveMessageAlerts;
    }

    public String getIsNotificationAlerts() {
        return isNotificationAlerts;
    }

    public void setIsNotificationAlerts(String isNotificationAlerts) {
        this.isNotificationAlerts = isNotificationAlerts;
    }

    public String getIsReceiveNotification() {
        return isReceiveNotification;
    }

    public void setIsReceiveNotification(String isReceiveNotification) {
        this.isReceiveNotification = isReceiveNotification;
    }
}
