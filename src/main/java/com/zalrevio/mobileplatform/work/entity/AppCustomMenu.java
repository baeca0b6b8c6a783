/*
 * A plain bean for one menu entry: id, display name, sort sequence, URL and code, plus nested
 * entries of the same type.
 */
package com.zalrevio.mobileplatform.work.entity;

import java.util.ArrayList;

/**
 * One entry of an app's bottom menu; an entry with children opens them as a pop-up list.
 */
public class AppCustomMenu {
    private String id;
    private String name;
    private int sequence;
    private String url;
    private String menuCode;
    /**
     * Starts as an empty list, so getChild returns a list that can be iterated without a null
     * check unless setChild(null) is called.
     */
    private ArrayList<AppCustomMenu> child = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public ArrayList<AppCustomMenu> getChild() {
        return child;
    }

    public void setChild(ArrayList<AppCustomMenu> child) {
        this.child = child;
    }
}
