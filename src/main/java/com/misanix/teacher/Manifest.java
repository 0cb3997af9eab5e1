package com.misanix.teacher;

/**
 * Permission name constants; each begins with the package name com.misanix.teacher.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.misanix.teacher.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.misanix.teacher.permission.JPUSH_MESSAGE";//极光推送
        public static final String MESSAGE = "com.misanix.teacher.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.misanix.teacher.permission.MIPUSH_RECEIVE";//小米推送
    }
}
