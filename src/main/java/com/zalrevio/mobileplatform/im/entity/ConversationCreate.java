/*
 * Carries the settings for starting or sharing into a conversation: display text and links, the
 * target user and organisation, the mode, a content-type filter and whether a contact must be
 * picked. It travels between Android components as a Parcelable; writeToParcel writes the fields
 * in a fixed order and the protected constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.zalrevio.mobileplatform.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.mobileplatform.share.util.YzsContentType;

import org.apache.cordova.MIm.MIm;

public class ConversationCreate implements Parcelable {
    /*会话信息*/
    //会话标题
    public String title = "";
    //会话描述
    public String description = "";
    //会话消息跳转的url
    public String openUrl = "";
    //点击会话的图标
    public String iconUrl = "";

    public String imUserId = "";
    public String name = "";
    public String avatar = "";

    public String localResourceId = "";
    public String mode = MIm.Mode.TALK.value();// 参考MIm.Mode

    //选择的类型
    public int chatType = 1;

    //选择的成员
    public String userId = "";

    public String orgId = "";

    //分享时过滤文件的类型
    public int contentType = YzsContentType.WEB_AND_IMAGE.value();

    //是否需要选择联系人
    public boolean needChooseUser = true;

    /**
     * Leaves every field at its declared default; callers then fill the public fields directly.
     */
    public ConversationCreate() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
     * field in one method but not the other shifts every later read onto the wrong value.
     */
    protected ConversationCreate(Parcel in) {
        title = in.readString();
        description = in.readString();
        openUrl = in.readString();
        iconUrl = in.readString();
        imUserId = in.readString();
        name = in.readString();
        avatar = in.readString();
        localResourceId = in.readString();
        mode = in.readString();
        chatType = in.readInt();
        userId = in.readString();
        orgId = in.readString();
        contentType = in.readInt();
        // The flag is written as 1 or 0, and any value other than 1 reads back as false.
        needChooseUser = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(openUrl);
        dest.writeString(iconUrl);
        dest.writeString(imUserId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(localResourceId);
        dest.writeString(mode);
        dest.writeInt(chatType);
        dest.writeString(userId);
        dest.writeString(orgId);
        dest.writeInt(contentType);
        dest.writeInt(needChooseUser ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationCreate> CREATOR = new Creator<ConversationCreate>() {
        @Override
        public ConversationCreate createFromParcel(Parcel in) {
            return new ConversationCreate(in);
        }

        @Override
        public ConversationCreate[] newArray(int size) {
            return new ConversationCreate[size];
        }
    };
}
