/*
 * Serializable value object that holds one node's identity, hierarchy flags, expand state, media
 * address, liveness, counts, expiry and a command id, with a plain getter and setter for each
 * instance field. No setter validates or derives anything, so each field changes only when its own
 * setter is called.
 */
package com.welmenia.manager;

import java.io.Serializable;

public class ListNodeInfo implements Serializable {
    /**
     * 节点ID
     */
    private String sNodeId;
    /**
     * 节点名称
     */
    private String sNodeName;
    /**
     * 是否有父节点
     */
    private Boolean bHasParent;
    /**
     * 是否有子节点
     */
    private Boolean bHasChild;
    /**
     * 父节点ID
     */
    private String sParentId;
    /**
     * The constructor does not set this, so it starts at 0, and the same holds for nMediaPort,
     * nSxtCount and nAliveCount.
     */
    private int nLevel;
    // 是否展开
    private Boolean bExpanded;
    // 是否已展开过
    private Boolean bHasExpanded;
    /**
     * 流媒体IP
     */
    private String sMediaIP;
    /**
     * 流媒体端口
     */
    private int nMediaPort;
    /**
     * 是否存活
     */
    private Boolean bIsAlive;

    /**
     * Kept fixed so that streams written by an earlier build of this class still deserialize after
     * compatible field changes; a different value makes those reads fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private int nSxtCount;
    private int nAliveCount;
    private String expiredDate;
    /**
     * Nothing here derives this flag from expiredDate, so callers must keep the two in step.
     */
    private Boolean bExpired;

    private int nCmdId;

    private int type;
    private int playCount;
    /**
     * Every reference field gets a non-null start value, so getters return empty strings or set
     * flags rather than null until a setter passes null.
     */
    public ListNodeInfo() {
        super();
        this.sNodeId = "";
        this.sNodeName = "";
        // A fresh node reports both a parent and children until told otherwise.
        this.bHasParent = true;
        this.bHasChild = true;
        this.sParentId = "";
        this.bExpanded = false;
        this.bHasExpanded = false;
        // A new node has an empty media IP and port 0.
        this.sMediaIP = "";
        this.expiredDate = "";
        this.bIsAlive = true;
        this.bExpired = false;
        this.nCmdId = 0;
        this.type = 0;
        this.playCount = 0;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * There is no lower bound, so a negative count is stored as given.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public Boolean getbHasExpanded() {
        return bHasExpanded;
    }

    /**
     * Boolean wrappers accept null, and unboxing a null result into boolean throws
     * NullPointerException.
     */
    public void setbHasExpanded(Boolean bHasExpanded) {
        this.bHasExpanded = bHasExpanded;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getsNodeId() {
        return sNodeId;
    }

    public void setsNodeId(String sNodeId) {
        this.sNodeId = sNodeId;
    }

    public String getsNodeName() {
        return sNodeName;
    }

    public void setsNodeName(String sNodeName) {
        this.sNodeName = sNodeName;
    }

    public Boolean getbHasParent() {
        return bHasParent;
    }

    public void setbHasParent(Boolean bHasParent) {
        this.bHasParent = bHasParent;
    }

    public Boolean getbHasChild() {
        return bHasChild;
    }

    public void setbHasChild(Boolean bHasChild) {
        this.bHasChild = bHasChild;
    }

    public String getsParentId() {
        return sParentId;
    }

    public void setsParentId(String sParentId) {
        this.sParentId = sParentId;
    }

    public int getnLevel() {
        return nLevel;
    }

    public void setnLevel(int nLevel) {
        this.nLevel = nLevel;
    }

    public Boolean getbExpanded() {
        return bExpanded;
    }

    public void setbExpanded(Boolean bExpanded) {
        this.bExpanded = bExpanded;
    }

    public String getsMediaIP() {
        return sMediaIP;
    }

    public void setsMediaIP(String sMediaIP) {
        this.sMediaIP = sMediaIP;
    }

    public int getnMediaPort() {
        return nMediaPort;
    }

    /**
     * Any int is accepted, including values outside the 0 to 65535 port range.
     */
    public void setnMediaPort(int nMediaPort) {
        this.nMediaPort = nMediaPort;
    }

    public Boolean getbIsAlive() {
        return bIsAlive;
    }

    public void setbIsAlive(Boolean bIsAlive) {
        this.bIsAlive = bIsAlive;
    }

    public int getnSxtCount() {
        return nSxtCount;
    }

    public void setnSxtCount(int nSxtCount) {
        this.nSxtCount = nSxtCount;
    }

    public int getnAliveCount() {
        return nAliveCount;
    }

    public void setnAliveCount(int nAliveCount) {
        this.nAliveCount = nAliveCount;
    }

    public Boolean getbExpired() {
        return bExpired;
    }

    public void setbExpired(Boolean bExpired) {
        this.bExpired = bExpired;
    }

    public int getnCmdId() {
        return nCmdId;
    }

    public void setnCmdId(int nCmdId) {
        this.nCmdId = nCmdId;
    }
}
