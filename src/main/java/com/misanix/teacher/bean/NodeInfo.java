/*
 * Serializable record for one node in a parent/child hierarchy, holding its id, name, parent id
 * and level together with expanded state, a media IP and port, liveness counters, expiry flag and
 * command id. Every field has a getter and setter, and toString prints them all. String fields
 * start empty except openTime, which starts null; the Boolean flags start true for parent, child
 * and alive and false for expanded and expired; int fields start at 0.
 */
package com.misanix.teacher.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and stops older serialized instances from being read back.
 */
public class NodeInfo implements Serializable {
    private String sNodeId = "";
    private String NodeName = "";
    /**
     * Boxed Booleans default to true here, so a node counts as having a parent and children until
     * a setter says otherwise; the setters also accept null.
     */
    private Boolean bHasParent = true;
    private Boolean bHasChild = true;
    private String sParentId = "";
    private int nLevel;
    /**
     * The only String field without an initializer, so it stays null until setOpenTime is called.
     */
    private String openTime;

    private Boolean bExpanded = false;
    private String sMediaIP = "";
    private int nMediaPort;
    private Boolean bIsAlive = true;
    private int nSxtCount;
    private int nAliveCount;



    private Boolean bExpired = false;
    private int nCmdId = 0;
    /**
     * A primitive boolean, unlike the other flags, so it can never be null and starts false.
     */
    private boolean isLA = false;    //是否是战备指挥


    public String getsNodeId() {
        return sNodeId;
    }

    public void setsNodeId(String sNodeId) {
        this.sNodeId = sNodeId;
    }

    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String NodeName) {
        this.NodeName = NodeName;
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

    /**
     * @return the sMediaIP
     */
    public String getsMediaIP() {
        return sMediaIP;
    }

    /**
     * @param sMediaIP the sMediaIP to set
     */
    public void setsMediaIP(String sMediaIP) {
        this.sMediaIP = sMediaIP;
    }

    /**
     * @return the nMediaPort
     */
    public int getnMediaPort() {
        return nMediaPort;
    }

    /**
     * @param nMediaPort the nMediaPort to set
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

    public boolean isLA() {
        return isLA;
    }

    public void setLA(boolean isLA) {
        this.isLA = isLA;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * String fields appear in single quotes and the rest unquoted; an unset openTime prints as
     * openTime='null'.
     */
    @Override
    public String toString() {
        return "NodeInfo{" +
                "sNodeId='" + sNodeId + '\'' +
                ", NodeName='" + NodeName + '\'' +
                ", bHasParent=" + bHasParent +
                ", bHasChild=" + bHasChild +
                ", sParentId='" + sParentId + '\'' +
                ", nLevel=" + nLevel +
                ", openTime='" + openTime + '\'' +
                ", bExpanded=" + bExpanded +
                ", sMediaIP='" + sMediaIP + '\'' +
                ", nMediaPort=" + nMediaPort +
                ", bIsAlive=" + bIsAlive +
                ", nSxtCount=" + nSxtCount +
                ", nAliveCount=" + nAliveCount +
                ", bExpired=" + bExpired +
                ", nCmdId=" + nCmdId +
                ", isLA=" + isLA +
                '}';
    }


}
