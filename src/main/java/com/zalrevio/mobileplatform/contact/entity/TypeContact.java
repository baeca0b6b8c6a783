package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 可被选择的联系人：服务器联系人(BaseContact)或手机联系人(PhoneContact)
 */
public interface TypeContact {
    /**
     * @return ItemType的值，如 SERVER_CONTACT、LOCAL_CONTACT、DISCUSS
     */
    int getContactType();
}
