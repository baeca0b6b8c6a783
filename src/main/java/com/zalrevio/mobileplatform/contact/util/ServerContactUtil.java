/*
 * Checks a contact against the favourites list held by MySoftDataManager. It returns false for a
 * null contact or a null list instead of throwing, and membership uses SubContact.equals.
 */
package com.zalrevio.mobileplatform.contact.util;

import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.entity.SubContact;

import java.util.ArrayList;

/**
 * 服务器联系人(我的收藏)的内存数据
 */
public class ServerContactUtil {

    /**
     * 是否已在内存中的收藏列表(服务器联系人)中，按SubContact.equals比较(人员按wzsUserId)
     */
    public static boolean isCollectedInMemory(SubContact contact) {
        ArrayList<SubContact> collects = MySoftDataManager.getInstance().getCollectServerContacts();
        return contact != null && collects != null && collects.contains(contact);
    }
}
