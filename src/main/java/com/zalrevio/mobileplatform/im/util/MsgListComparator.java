/*
 * Orders conversations for the list. Pinned ones, whose stickTopTime is above -1, come before
 * unpinned ones. Pinned ones sort with the newer pin time first, and unpinned ones with the newer
 * time first.
 */
package com.zalrevio.mobileplatform.im.util;

import com.zalrevio.mobileplatform.work.entity.ConversationListEntity;

import java.util.Comparator;

public class MsgListComparator implements Comparator<ConversationListEntity> {
    @Override
    public int compare(ConversationListEntity data1, ConversationListEntity data2) {
        //先对置顶时
        int res = 0;
        // A null on either side counts as equal rather than failing.
        if (data1 == null || data2 == null) {
            return 0;
        }

        if(data1.getStickTopTime()>-1){
            if(data2.getStickTopTime()>-1){
                if(data1.getStickTopTime()>data2.getStickTopTime()){
                    res=-1;
                }else if(data1.getStickTopTime()<data2.getStickTopTime()){
                    res=1;
                }else{
                    res=0;
                }
            }else{
                // Example: data1 pinned at 5 and data2 at -1 gives -1, so data1 is listed first.
                res=-1;
            }
        }else{
            if(data2.getStickTopTime()>-1){
                res=1;
            }else{
                if(data1.getTime()>data2.getTime()){
                    res=-1;
                }else if(data1.getTime()<data2.getTime()){
                    res=1;
                }else{
                    res=0;
                }
            }

        }

        return  res;
    }
}
