/*
 * Groups lists of Time entries by weekday, one list per day from Monday to Sunday, each with a
 * getter and setter. Every list is null until its setter runs, so callers must check before
 * iterating. Getters hand back the stored list itself and setters keep the reference they are
 * given, so changes a caller makes to a list are seen through this object.
 */
package com.misanix.teacher.bean;

import java.util.ArrayList;

public class Play_time {
    private ArrayList<Time> friday;
    private ArrayList<Time> monday;
    private ArrayList<Time> saturday;
    private ArrayList<Time> sunday;
    private ArrayList<Time> thursday;
    private ArrayList<Time> tuesday;
    private ArrayList<Time> wednesday;

    public ArrayList<Time> getFriday() {
        return friday;
    }

    public void setFriday(ArrayList<Time> friday) {
        this.friday = friday;
    }

    public ArrayList<Time> getMonday() {
        return monday;
    }

    public void setMonday(ArrayList<Time> monday) {
        this.monday = monday;
    }

    public ArrayList<Time> getSaturday() {
        return saturday;
    }

    public void setSaturday(ArrayList<Time> saturday) {
        this.saturday = saturday;
    }

    public ArrayList<Time> getSunday() {
        return sunday;
    }

    public void setSunday(ArrayList<Time> sunday) {
        this.sunday = sunday;
    }

    public ArrayList<Time> getThursday() {
        return thursday;
    }

    public void setThursday(ArrayList<Time> thursday) {
        this.thursday = thursday;
    }

    public ArrayList<Time> getTuesday() {
        return tuesday;
    }

    public void setTuesday(ArrayList<Time> tuesday) {
        this.tuesday = tuesday;
    }

    public ArrayList<Time> getWednesday() {
        return wednesday;
    }

    public void setWednesday(ArrayList<Time> wednesday) {
        this.wednesday = wednesday;
    }
}
