/*
 * Holds one selected schedule participant, where person decides whether wzsUserId or deptId
 * identifies it. The string fields start empty rather than null, so reads return a string until a
 * setter stores null.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc 日程参与人：人员（wzsUserId）或部门（deptId）
 */
public class SelectPeople {
    /**
     * True for a person and false for a department; the other kind's id field keeps its empty
     * default.
     */
    private boolean person;
    private String wzsUserId = "";
    private String deptId = "";
    private String name = "";
    private int count;

    public boolean isPerson() {
        return person;
    }

    public void setPerson(boolean person) {
        this.person = person;
    }

    public String getWzsUserId() {
        return wzsUserId;
    }

    public void setWzsUserId(String wzsUserId) {
        this.wzsUserId = wzsUserId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
