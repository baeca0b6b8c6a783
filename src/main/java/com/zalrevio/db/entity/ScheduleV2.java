/*
 * Describes a schedule or to-do entry that is persisted as a Sugar ORM record and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR move the same fields in one fixed
 * order, and copy duplicates those fields into a fresh instance, so a new field must be added to
 * all three together. Equality looks only at the schedule id and the start and end time strings.
 * The defaults for repeatLimitType and allDay hold enum ordinal positions, while the other
 * enum-backed fields hold value(), so comparisons must use the matching form.
 */
package com.zalrevio.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.schedule.entity.ALL_DAY_STATUS;
import com.zalrevio.mobileplatform.schedule.entity.NoticeType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatLimitType;
import com.zalrevio.mobileplatform.schedule.entity.RepeatType;
import com.zalrevio.mobileplatform.schedule.entity.ViewType;
import com.orm.SugarRecord;

public class ScheduleV2 extends SugarRecord<ScheduleV2> implements Parcelable {
    /**
     * 当前日程ID
     */
    public int    scheduleId;

    /**
     * 当前用户ID
     */
    public String wzsUserId         = (String) SpfUtil.getValue("wzs_user_id", "");

    /**
     * 事件内容
     */
    public String content           = "";

    /**
     * 开始时间
     */
    public String startTime         = "";
    /**
     * 结束时间
     */
    public String endTime           = "";

    /**
     * 原始的开始时间
     */
    public String originalStartTime = "";
    /**
     * 原始的结束时间
     */
    public String originalEndTime   = "";

    /**
     * The millis fields are kept beside the string times but ignored by equals, so two entries
     * with equal time strings and different millis still compare equal.
     */
    public long   startTimeMillis   = 0;

    public long   endTimeMillis     = 0;

    /**
     * 通知分类：START/END
     */
    public int noticeType       = NoticeType.START.value();

    /**
     * 跨天标签
     */
    public String crossDate           = "";
    /**
     * 来源应用编码
     */
    public String appCode           = "20005";

    /**
     * 重复事件类型
     */
    public int    repeatType        = RepeatType.NONE.value();

    /**
     * 重复事件结束方式
     */
    public int    repeatLimitType   = RepeatLimitType.ALWAYS.ordinal();

    /**
     * 重复事件频率
     */
    public String repeatFreq        = "";

    public int    repeatInterval    = 0;

    /**
     * 待办链接
     */
    public String openUrl           = "";
    /**
     * 类型：日程或待办
     */
    public int    viewType          = ViewType.SCHEDULE.value();
    /**
     * 是否全天
     */
    public int    allDay            = ALL_DAY_STATUS.CLOSE.ordinal();
    /**
     * 内容描述
     */
    public String description       = "";
    /**
     * 重复删除数据
     */
    public String repeatDelete      = "";
    /**
     * 重复事件结束时间
     */
    public String repeatUntilTime   = "";

    public int    repeatCount       = 0;

    public int    loopStep          = 0;

    /**
     * Every instance, including those built by CREATOR and copy, reads the current wzs user id
     * from SpfUtil through the field initializer before any later assignment overwrites it.
     */
    public ScheduleV2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. viewType comes after crossDate
     * and before appCode, which differs from the declaration order. A mismatch on either side
     * would shift every later value into the wrong field without any error.
     */
    public static Creator<ScheduleV2> CREATOR = new Creator<ScheduleV2>() {
        @Override
        public ScheduleV2[] newArray(int size) {
            return new ScheduleV2[size];
        }

        @Override
        public ScheduleV2 createFromParcel(Parcel source) {
            ScheduleV2 scheduleV2 = new ScheduleV2();
            scheduleV2.scheduleId = source.readInt();
            scheduleV2.wzsUserId = source.readString();
            scheduleV2.content = source.readString();
            scheduleV2.startTime = source.readString();
            scheduleV2.endTime = source.readString();
            scheduleV2.originalStartTime = source.readString();
            scheduleV2.originalEndTime = source.readString();
            scheduleV2.startTimeMillis = source.readLong();
            scheduleV2.endTimeMillis = source.readLong();
            scheduleV2.noticeType = source.readInt();
            scheduleV2.crossDate = source.readString();
            scheduleV2.viewType = source.readInt();
            scheduleV2.appCode = source.readString();
            scheduleV2.repeatType = source.readInt();
            scheduleV2.repeatLimitType = source.readInt();
            scheduleV2.repeatFreq = source.readString();
            scheduleV2.repeatInterval = source.readInt();
            scheduleV2.openUrl = source.readString();
            scheduleV2.allDay = source.readInt();
            scheduleV2.description = source.readString();
            scheduleV2.repeatDelete = source.readString();
            scheduleV2.repeatUntilTime = source.readString();
            scheduleV2.repeatCount = source.readInt();
            scheduleV2.loopStep = source.readInt();
            return scheduleV2;
        }
    };

    /**
     * Assigns only the fields listed here; anything inherited from SugarRecord keeps the value a
     * new instance gets. String fields share references, which is harmless because Java strings
     * are immutable.
     */
    public ScheduleV2 copy() {
        ScheduleV2 scheduleV2 = new ScheduleV2();
        scheduleV2.scheduleId = scheduleId;
        scheduleV2.wzsUserId = wzsUserId;
        scheduleV2.content = content;
        scheduleV2.startTime = startTime;
        scheduleV2.endTime = endTime;
        scheduleV2.originalStartTime = originalStartTime;
        scheduleV2.originalEndTime = originalEndTime;
        scheduleV2.startTimeMillis = startTimeMillis;
        scheduleV2.endTimeMillis = endTimeMillis;
        scheduleV2.noticeType = noticeType;
        scheduleV2.crossDate = crossDate;
        scheduleV2.appCode = appCode;
        scheduleV2.repeatType = repeatType;
        scheduleV2.repeatLimitType = repeatLimitType;
        scheduleV2.repeatFreq = repeatFreq;
        scheduleV2.repeatInterval = repeatInterval;
        scheduleV2.openUrl = openUrl;
        scheduleV2.viewType = viewType;
        scheduleV2.allDay = allDay;
        scheduleV2.description = description;
        scheduleV2.repeatDelete = repeatDelete;
        scheduleV2.repeatUntilTime = repeatUntilTime;
        scheduleV2.repeatCount = repeatCount;
        scheduleV2.loopStep = loopStep;
        return scheduleV2;
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the format that CREATOR reads back, so both sides must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scheduleId);
        dest.writeString(this.wzsUserId);
        dest.writeString(this.content);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.originalStartTime);
        dest.writeString(this.originalEndTime);
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.endTimeMillis);
        dest.writeInt(this.noticeType);
        dest.writeString(this.crossDate);
        dest.writeInt(this.viewType);
        dest.writeString(this.appCode);
        dest.writeInt(this.repeatType);
        dest.writeInt(this.repeatLimitType);
        dest.writeString(this.repeatFreq);
        dest.writeInt(this.repeatInterval);
        dest.writeString(this.openUrl);
        dest.writeInt(this.allDay);
        dest.writeString(this.description);
        dest.writeString(this.repeatDelete);
        dest.writeString(this.repeatUntilTime);
        dest.writeInt(this.repeatCount);
        dest.writeInt(this.loopStep);
    }

    /**
     * Two entries are equal when scheduleId matches and both the start and end strings match
     * ignoring case. Content, repeat settings and millis are not compared. For example, two
     * entries with id 7 whose end times differ only in letter case are equal, while ids 7 and 8
     * never are.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ScheduleV2)) {
            return false;
        }

        ScheduleV2 tmp = (ScheduleV2) obj;
        if (tmp.scheduleId == scheduleId) {
            // Only the other object's times pass through StringUtils.getNoneNullString. This
            // object's own strings are the argument to equalsIgnoreCase, which returns false for
            // null, so a null startTime or endTime here always yields false.
            if (StringUtils.getNoneNullString(tmp.startTime).equalsIgnoreCase(startTime) && StringUtils.getNoneNullString(tmp.endTime).equalsIgnoreCase(endTime))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

}
