package com.misanix.teacher.bean;

/**
 * Two callbacks with untyped payloads; implementers cast data themselves.
 */
public interface TypeData {
    /**
     * 返回群组和下拉列表身份参数
     * @param data
     */
    void GroupData(Object data);

    /**
     * 返回个人身份参数
     * @param data
     */
    void SoloData(Object data);

}
