package com.zalrevio.mobileplatform.work.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The badges sent to third-party apps as one JSON object ({"infoList":[...]}).
 */
public class BadgeInfoList {
    private List<BadgeInfo> infoList = new ArrayList<>();

    public List<BadgeInfo> getInfoList() {
        return infoList;
    }
}
