package com.zalrevio.mobileplatform.contact.entity;

/**
 * @Description 选择联系人回调
 */
public interface CHListener {
    /**
     * 选中联系人
     *
     * @return true 已处理，无需继续执行
     */
    boolean onSelect(TypeContact typeContact);

    /**
     * 取消选择
     */
    void onCancel();

    /**
     * 完成选择
     */
    void onFinish();
}
