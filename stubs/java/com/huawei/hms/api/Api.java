package com.huawei.hms.api;

/**
 * Stand-in for an HMS API handle (HuaweiPush.PUSH_API), added to a HuaweiApiClient.
 */
public class Api {
}
