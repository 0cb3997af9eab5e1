/*
 * Callbacks reporting a group member request's success or failure, plus the member list.
 */
package com.misanix.teacher.connector;

/**
 * Socket获取群成员返回
 */
public interface GroupMember {
    void onSuccess(long gid, int type);
    void onFailed(long gid, int type);
    void onMemberList(String list);
}
