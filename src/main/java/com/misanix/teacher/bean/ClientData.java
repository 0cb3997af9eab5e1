/*
 * Mutable holder for a client's id, icon, name, token and student id, filled either through
 * setters or through one of three constructors.
 */
package com.misanix.teacher.bean;

public class ClientData {
    private String clientId;
    private String clientIcon;
    private String clientName;
    private String token;
    private String studentId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientIcon() {
        return clientIcon;
    }

    public void setClientIcon(String clientIcon) {
        this.clientIcon = clientIcon;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Sets all five fields at once.
     */
    public ClientData(String clientId, String clientIcon, String clientName, String token, String studentId) {
        this.clientId = clientId;
        this.clientIcon = clientIcon;
        this.clientName = clientName;
        this.token = token;
        this.studentId = studentId;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public ClientData() {
    }

    /**
     * Sets the first four fields only; studentId stays null, so getStudentId on such an object
     * returns null.
     */
    public ClientData(String clientId, String clientIcon, String clientName, String token) {
        this.clientId = clientId;
        this.clientIcon = clientIcon;
        this.clientName = clientName;
        this.token = token;
    }

}
