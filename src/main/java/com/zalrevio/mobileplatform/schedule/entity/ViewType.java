/*
 * Row kinds for ScheduleAdapter; value() is used as the RecyclerView view type.
 */
package com.zalrevio.mobileplatform.schedule.entity;

/**
 * @desc: 视图类型
 */
public enum ViewType {
    SCHEDULE(0),
    GROUP(1),
    EMPTY(2),
    EVENT(3);

    ViewType(int arg) {
        this.value = arg;
    }

    private int value;

    public int value() {
        return value;
    }
}
