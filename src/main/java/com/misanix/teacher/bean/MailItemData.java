/*
 * Pairs a name with an on/off flag, both set at construction and changeable later; there is no
 * no-argument constructor.
 */
package com.misanix.teacher.bean;

public class MailItemData {

    private String name;
    private boolean isSwitch;

    public MailItemData(String name, boolean isSwitch) {
        this.name = name;
        this.isSwitch = isSwitch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}
