package com.zalrevio.mobileplatform.voice.entity;

import java.util.ArrayList;

/**
 * One group of the voice search results with the rows it shows.
 */
public class VSGroup extends VSBase {
    private ArrayList<VSBase> childData = new ArrayList<>();

    public ArrayList<VSBase> getChildData() {
        return childData;
    }

    public void setChildData(ArrayList<VSBase> childData) {
        this.childData = childData;
    }
}
