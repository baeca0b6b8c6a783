/*
 * Adapter for the conversation list that mixes three sources in one row layout: app message
 * groups, a merged work-group entry and IM conversations. setData strips one particular app entry
 * before keeping the list. getMSView inflates a row once and keeps its subviews in a Holder tag.
 * bindView clears every indicator, then fills the icon, title, time, preview text, pin, unread
 * count or red dot, colored mark and divider, using the entity and MySoftDataManager's badge data.
 * IM rows are handed to ImHelper, and an optional IbinderViewListener runs last on every row.
 */
package com.zalrevio.mobileplatform.work.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.BadgeUtil;
import com.zalrevio.util.ColorUtil;
import com.zalrevio.util.DateUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkListV3Adapter extends MultiStateAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Kept by reference, and a null list becomes an empty one.
     */
    private ArrayList<com.zalrevio.mobileplatform.work.entity.ConversationListEntity> datas;

    public WorkListV3Adapter(final Context context, ArrayList<com.zalrevio.mobileplatform.work.entity.ConversationListEntity> myData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = myData != null ? myData : new ArrayList<com.zalrevio.mobileplatform.work.entity.ConversationListEntity>();
    }

    @Override
    public int getMSCount() {
        if (ListUtil.isEmpty(datas)) {
            return 0;
        } else {
            return datas.size();
        }
    }

    @Override
    public Object getMSItem(int position) {
        if (ListUtil.isNotOutOfBounds(datas, position)) {
            return datas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a moved conversation.
        return position;
    }

    /**
     * Modifies and then keeps the very list passed in, and does not notify the adapter itself.
     */
    public void setData(ArrayList<com.zalrevio.mobileplatform.work.entity.ConversationListEntity> messageGroups) {
        if(messageGroups == null) {
            messageGroups = new ArrayList<>();
        }
        // Removes the first APP-sourced entry whose MessageItem has app code "10001". The break
        // right after remove ends the for-each before its iterator is used again, which avoids a
        // ConcurrentModificationException, so at most one entry is removed.
        for (com.zalrevio.mobileplatform.work.entity.ConversationListEntity messageGroup : messageGroups) {
            if (messageGroup.getMsgSourceType() == MessageMergeUtil.DataSource.APP.value()) {
                if (messageGroup.getData() instanceof MessageItem && "10001".equals(((MessageItem) messageGroup.getData()).getApp_code())) {
                    messageGroups.remove(messageGroup);
                    break;
                }
            }
        }
        datas = messageGroups;
    }

    public IbinderViewListener<com.zalrevio.mobileplatform.work.entity.ConversationListEntity> mIbinderViewListener;

    public void setIbinderViewListener(IbinderViewListener<com.zalrevio.mobileplatform.work.entity.ConversationListEntity> mIbinderViewListener) {
        this.mIbinderViewListener = mIbinderViewListener;
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // One layout serves every source type, so any recycled view carries a Holder with the same
        // fields.
        if(convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.view_work_list_v3_item, parent, false);
            holder.msgIcon = convertView.findViewById(R.id.msgIcon);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.to_top = convertView.findViewById(R.id.to_top);
            holder.description = convertView.findViewById(R.id.description);
            holder.noDisturb = convertView.findViewById(R.id.noDisturb);
            holder.redDot = convertView.findViewById(R.id.redDot);
            holder.mark = convertView.findViewById(R.id.mark);
            holder.countIcon = convertView.findViewById(R.id.countIcon);
            holder.divider = convertView.findViewById(R.id.divider);

            if(convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindView(position, convertView, parent, holder);

        return convertView;
    }

    private void bindView(int position, View convertView, ViewGroup parent,Holder holder) {
        // Rows are recycled, so every indicator, text and the icon background is reset first.
        // Without this, a row could keep a badge, mark or pin from the conversation it showed
        // before.
        holder.noDisturb.setVisibility(View.GONE);
        holder.countIcon.setVisibility(View.GONE);
        holder.redDot.setVisibility(View.GONE);
        ViewUtil.setBackground(holder.msgIcon,null);
        holder.mark.setVisibility(View.GONE);
        holder.title.setText("");
        holder.time.setText("");
        holder.description.setText("");
        holder.to_top.setVisibility(View.GONE);
        // A position outside the list leaves the row blank, but the listener below still runs.
        if(ListUtil.isNotOutOfBounds(datas, position)) {
            com.zalrevio.mobileplatform.work.entity.ConversationListEntity messageGroup = datas.get(position);
            if(messageGroup != null && messageGroup.getData() != null) {
                Object data = messageGroup.getData();
                // A stick-top time of -1 or less means the row is not pinned.
                if(messageGroup.getStickTopTime() > -1) {
                    holder.to_top.setVisibility(View.VISIBLE);
                }
                if(messageGroup.getMsgSourceType() == MessageMergeUtil.DataSource.APP.value()) {
                    // APP rows must carry a MessageItem, or this cast throws.
                    MessageItem messageItem = (MessageItem) data;
                    int msgMode = messageItem.getMsgMode();
                    String appCode = messageItem.getApp_code();
                    DisplayImageView(R.drawable.img_placeholder_8, R.drawable.img_placeholder_8, holder.msgIcon, messageItem.getApp_logo_url(), false);
                    holder.title.setText(messageItem.getApp_name());
                    holder.time.setText(DateDisplay(messageItem.getLast_msg_time()));

                    // Badge text replaces the stored preview only when msgMode is 1, the manager's
                    // needGetBadge flag is 1 and the badge map has this app code. Either way, HTML
                    // markup is reduced to plain text through Html.fromHtml(...).toString().
                    if(msgMode == 1 && MySoftDataManager.getInstance().getNeedGetBadge() == 1 && MySoftDataManager.getInstance().getBadgeMap().containsKey(appCode)) {
                        holder.description.setText(Html.fromHtml(MySoftDataManager.getInstance().getBadgeMap().get(appCode).getMessage()).toString());
                    } else {
                        holder.description.setText(Html.fromHtml(StringUtils.getNoneNullString(messageItem.getLast_msg_content())).toString());
                    }

                    // With do-not-disturb on, unread state shows as a red dot beside the mute icon
                    // instead of a numeric count.
                    if (messageItem.getAvoidDisturb() == AvoidDisturbMode.ON.value()) {
                        holder.noDisturb.setVisibility(View.VISIBLE);
                        // Items read from cache get no unread indicator at all.
                        if(!messageItem.getIsGetFromCache()) {
                            if (messageGroup.getMsgCount() > 0) {
                                holder.redDot.setVisibility(View.VISIBLE);
                            }
                            // 显示角标
                            if(msgMode == 1 && MySoftDataManager.getInstance().getNeedGetBadge() == 1 && MySoftDataManager.getInstance().getBadgeMap().containsKey(appCode) && MySoftDataManager.getInstance().getBadgeMap().get(appCode).getMsg_count() > 0) {
                                holder.redDot.setVisibility(View.VISIBLE);
                            } else if(messageGroup.getMsgCount() > 0) {
                                holder.redDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.redDot.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // The count follows the same rule as the preview: the badge count when
                        // badge data applies and is above 0, else the group's own message count.
                        // If both are 0, the icon stays hidden.
                        if(!messageItem.getIsGetFromCache()) {
                            // 显示角标
                            if(msgMode == 1 && MySoftDataManager.getInstance().getNeedGetBadge() == 1 && MySoftDataManager.getInstance().getBadgeMap().containsKey(appCode) && MySoftDataManager.getInstance().getBadgeMap().get(appCode).getMsg_count() > 0) {
                                holder.countIcon.setVisibility(View.VISIBLE);
                                // The context must be an Activity for this and the other Activity
                                // casts in bindView.
                                BadgeUtil.setMsgCountStyle((Activity)context,holder.countIcon, MySoftDataManager.getInstance().getBadgeMap().get(appCode).getMsg_count());
                            } else if(messageGroup.getMsgCount() > 0) {
                                holder.countIcon.setVisibility(View.VISIBLE);
                                BadgeUtil.setMsgCountStyle((Activity)context,holder.countIcon, messageGroup.getMsgCount());
                            } else {
                                holder.countIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Computed after the indicators are decided: the mute icon sits 7dp from a
                    // visible red dot, or 16dp from the edge otherwise.
                    LinearLayout.LayoutParams noDisturbParams = (LinearLayout.LayoutParams) holder.noDisturb.getLayoutParams();
                    if(holder.redDot.getVisibility() == View.VISIBLE) {
                        noDisturbParams.rightMargin = DensityUtils.dip2px(7);
                    } else {
                        noDisturbParams.rightMargin = DensityUtils.dip2px(16);
                    }
                    holder.noDisturb.setLayoutParams(noDisturbParams);

                    if(TextUtils.isEmpty(messageItem.getMarkText())) {
                        holder.mark.setVisibility(View.GONE);
                    } else {
                        holder.mark.setVisibility(View.VISIBLE);
                        // #8ccbff is passed to ColorUtil.getColor as the fallback for the item's
                        // mark color.
                        int color = ColorUtil.getColor(messageItem.getMarkColor(), Color.parseColor("#8ccbff"));
                        Drawable drawable = null;
                        LinearLayout.LayoutParams markParams;
                        // A one-character mark (length below 2) gets a 16x16dp oval with no
                        // padding. Longer text gets a wrap-width, 16dp-high rectangle background
                        // with 5dp side padding. For example, "9" becomes a circle and "NEW" a
                        // wider box.
                        if (messageItem.getMarkText().length() < 2) {
                            markParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(16), DensityUtils.dip2px(16));
                            holder.mark.setPadding(0, 0, 0, 0);
                            drawable = DrawableUtil.getDrawableByResCorStr((Activity) context, R.drawable.bg_mark_oval, color);
                        } else {
                            markParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(16));
                            holder.mark.setPadding(DensityUtils.dip2px(5), 0, DensityUtils.dip2px(5), 0);
                            drawable = DrawableUtil.getDrawableByResCorStr((Activity) context, R.drawable.bg_mark_rectange, color);
                        }
                        // The mark keeps 7dp from a visible count or mute icon to its right, and
                        // 16dp from the edge otherwise.
                        if (holder.countIcon.getVisibility() == View.VISIBLE || holder.noDisturb.getVisibility() == View.VISIBLE) {
                            markParams.rightMargin = DensityUtils.dip2px(7);
                        } else {
                            markParams.rightMargin = DensityUtils.dip2px(16);
                        }
                        holder.mark.setLayoutParams(markParams);
                        ViewUtil.setBackground(holder.mark, drawable);
                        holder.mark.setText(messageItem.getMarkText());
                    }
                } else if(messageGroup.getMsgSourceType() == MessageMergeUtil.DataSource.WORK_GROUP.value()) {
                    // The work-group entry uses a fixed icon and title string, passing an empty
                    // URL with the group icon as both placeholders.
                    DisplayImageView(R.drawable.icon_im_work_group, R.drawable.icon_im_work_group, holder.msgIcon,"",false);
                    holder.title.setText(R.string.work_group);
                    // A time of -1 or less leaves the time text empty.
                    if(messageGroup.getTime() > -1) {
                        holder.time.setText(ImHelper.convertImTime(messageGroup.getTime()));
                    }
                    if(messageGroup.getMsgCount() > 0) {
                        holder.countIcon.setVisibility(View.VISIBLE);
                        BadgeUtil.setMsgCountStyle((Activity)context,holder.countIcon, messageGroup.getMsgCount());
                    }
                    if(messageGroup.getLateImMessage() != null) {
                        ImMessage m = messageGroup.getLateImMessage();
                        if(m != null && m.getConversation() != null) {
                            EMMessage lastMsg = m.getConversation().getLastMessage();
                            if(lastMsg != null) {
                                // The preview is the latest IM message's title, a colon and a
                                // digest of its conversation's last message, passed through
                                // EaseSmileUtils and set as spannable text.
                                holder.description.setText(
                                        EaseSmileUtils.getSmiledText((Activity)context, m.getTitle() + ": " + EaseCommonUtils.getMessageDigest(lastMsg, (Activity) context))
                                        , TextView.BufferType.SPANNABLE);
                            }
                        }
                    }
                } else {
                    // Any other source type is treated as a single IM conversation whose data must
                    // be an ImMessage. ImHelper binds it into this same Holder.
                    ImMessage m = (ImMessage) data;
                    ImHelper.bindImSingleMsgView((Activity) context, convertView, parent, holder, m);
                }
            }
            // The last row's divider runs from the left edge, and every other divider is indented
            // 70dp.
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            if(position == datas.size() - 1) {
                dividerParams.leftMargin = 0;
            } else {
                dividerParams.leftMargin = DensityUtils.dip2px(70);
            }
            holder.divider.setLayoutParams(dividerParams);
        }
        // Runs after the default binding, so a listener can override anything set above.
        if(mIbinderViewListener != null) {
            mIbinderViewListener.onBinderView(position,convertView,parent,holder,this.datas);
        }
    }

    /**
     * Today's times show as zero-padded HH:mm, e.g. 9:05 gives "09:05". Other days show
     * year/month/day unpadded, with Calendar.MONTH + 1 because months count from 0, so the 7th of
     * the third month ends in "/3/7". Same day needs both year and day of year to match.
     */
    private String DateDisplay(String dateString) {
        Date now = new Date(System.currentTimeMillis());
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(now);
        Calendar calendarLast = Calendar.getInstance();
        try {
            // The string from DateUtil.preProcessTime must fit yyyy-MM-dd HH:mm:ss. If parsing
            // fails, the error is only logged and calendarLast keeps the current time, so the
            // current HH:mm is shown.
            Date last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(DateUtil.preProcessTime(dateString));
            calendarLast.setTime(last);
        } catch (Exception e) {
            LogUtil.i(getClass(),e);
        }
        int currentDay = calendarCurrent.get(Calendar.DAY_OF_YEAR);
        int lastDay = calendarLast.get(Calendar.DAY_OF_YEAR);
        // Same day means same year and same day of year
        if(calendarCurrent.get(Calendar.YEAR) == calendarLast.get(Calendar.YEAR) && currentDay - lastDay == 0) {
            return String.format(Locale.US,"%02d:%02d", calendarLast.get(Calendar.HOUR_OF_DAY),calendarLast.get(Calendar.MINUTE));
        } else {
            return String.format(Locale.US,"%d/%d/%d", calendarLast.get(Calendar.YEAR), calendarLast.get(Calendar.MONTH) + 1, calendarLast.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void DisplayImageView(int showImageOnLoading, int showImageForEmptyUri, ImageView imageView, String iconUrl, boolean isGray) {
        // Always passes 0 as the extra int argument to MyAppUtil.displayImageView.
        MyAppUtil.displayImageView(showImageOnLoading,showImageForEmptyUri,imageView,iconUrl, 0, isGray);
    }

    /**
     * One set of views shared by all three row kinds, also handed to ImHelper.bindImSingleMsgView
     * and to the listener.
     */
    public static class Holder {
        public RoundedImageView msgIcon;
        public TextView title;
        public TextView time;
        public ImageView to_top;
        public TextView description;
        public ImageView noDisturb;
        public ImageView redDot;
        public TextView mark;
        public TextView countIcon;
        public View divider;
    }

    /** 绑定事件接口 */
    public interface IbinderViewListener<T> {
        void onBinderView(int position, View convertView, ViewGroup parent, Holder holder, ArrayList<T> datas);
    }

}
