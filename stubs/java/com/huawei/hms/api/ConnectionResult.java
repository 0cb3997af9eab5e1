package com.huawei.hms.api;

/**
 * Stand-in for the HMS connection failure result. The stand-in client always connects, so none is made.
 */
public class ConnectionResult {
}
