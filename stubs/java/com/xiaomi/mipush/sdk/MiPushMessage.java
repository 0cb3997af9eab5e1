package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the MiPush SDK's pushed message, handed to the PushMessageReceiver callbacks. The app reads none of
 * its members.
 */
public class MiPushMessage {
}
