/*
 * Wraps a contact object with an int type code and reads id, org id and update time from it
 * without the caller casting. A type equal to ItemType.SERVER_CONTACT's code, 4, means the object
 * is a SubContact; any other type is read as a LocalContact, so type and object must agree or the
 * cast throws ClassCastException.
 */
package com.zalrevio.mobileplatform.contact.entity;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 多类型联系人
 */
public class MultiTypeContact{
    private int type = -1;
    private Object busObj;

    public MultiTypeContact(){}

    public MultiTypeContact(int type, Object busObj){
        this.type = type;
        this.busObj = busObj;
    }

    public String getId() {
        if(getBusObj() != null){
            if(type == ItemType.SERVER_CONTACT.value()){
                return ((SubContact)getBusObj()).getId();
            }else{
                // The numeric id appended to an empty string gives its decimal text, for example
                // 42 becomes "42".
                return ((LocalContact)getBusObj()).getId()+"";
            }
        }
        return "";
    }

    public String getOrgId(){
        if(getBusObj() != null){
            if(type == ItemType.SERVER_CONTACT.value()){
                return ((SubContact)getBusObj()).getOrgId();
            }else{
                // Non-server contacts carry no org id, so an empty string is returned.
                return "";
            }
        }
        return "";
    }
    public long getUpdateTime() {
        if(getBusObj() != null){
            if(type == ItemType.SERVER_CONTACT.value()){
                return convertDateToTimeStamps(((SubContact)getBusObj()).getUpdateTime());
            }else{
                return convertDateToTimeStamps(((LocalContact)getBusObj()).getUpdateTime());
            }
        }
        // Also -1 when no object is set, the same value a failed parse gives.
        return -1L;
    }
    private long convertDateToTimeStamps(String strTime) {
        long mSeconds = -1;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The text first goes through DateUtil.preProcessTime and must then match yyyy-MM-dd
            // HH:mm:ss in the device's default time zone; any exception is logged and leaves -1.
            Date mDate = format.parse(DateUtil.preProcessTime(strTime));
            mSeconds = mDate.getTime();
        } catch (Exception e) {
            LogUtil.i(getClass(), e);
        }
        return mSeconds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getBusObj() {
        return busObj;
    }

    public void setBusObj(Object busObj) {
        this.busObj = busObj;
    }
}
