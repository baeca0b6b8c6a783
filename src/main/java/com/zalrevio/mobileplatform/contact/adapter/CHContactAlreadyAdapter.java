/*
 * Shows the contacts currently chosen, reading them live from the shared `CHHelper.getContact()`
 * list instead of holding data of its own. Each row shows either a person with an avatar or a
 * non-person entry with a greyed member count. A divider appears where the last non-person entry
 * meets the first person. Every row's delete button removes its entry through
 * `CHHelper.removeChoose` and then sets the adapter state to `EMPTY` or `NORMAL` depending on what
 * remains. Row views are recycled through a `Holder` stored in the view's tag.
 */
package com.zalrevio.mobileplatform.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;

import org.apache.cordova.MContact.CHHelper;

/**
 * 已选择的联系人
 */
public class CHContactAlreadyAdapter extends MultiStateAdapter {

    /**
     * Used only to inflate row layouts.
     */
    private Context context;

    public CHContactAlreadyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getMSCount() {
        // The count is read from the shared selection on every call, so it reflects removals made
        // anywhere.
        return CHHelper.getContact().size();
    }

    @Override
    public Object getMSItem(int position) {
        // The item is the position itself, not the contact.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMSView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.view_ch_contact_already_item, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.divider = convertView.findViewById(R.id.divider);

            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Reset first, because a recycled row may have shown the divider for an earlier position.
        holder.divider.setVisibility(View.GONE);

        // Without a contact at this position, the row keeps its previous text and its old delete
        // listener.
        if (!ListUtil.isNotOutOfBounds(CHHelper.getContact(), position)) {
            return convertView;
        }

        SubContact subContact = CHHelper.getContact().get(position);
        SubContact nextSubContact = null;
        // The next entry is needed only to decide whether this row ends the non-person block.
        if (ListUtil.isNotOutOfBounds(CHHelper.getContact(), position + 1)) {
            nextSubContact = CHHelper.getContact().get(position + 1);
        }

        if (subContact != null) {
            if (subContact.isPerson()) {
                holder.icon.setVisibility(View.VISIBLE);
                // With no avatar, the row shows a round coloured background derived from the full
                // pinyin, with the default avatar on top. Otherwise the background is cleared so a
                // recycled row's colour does not show behind the thumbnail.
                if (StringUtils.isNull(subContact.getAvatar())) {
                    ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultRoundIconDrawable(subContact.getFullPinYin(), 4));
                    holder.icon.setImageResource(com.zalrevio.weizhushou.R.drawable.avatar_default);
                } else {
                    ViewUtil.setBackground(holder.icon, null);
                    ContactManager.showThumbnail(subContact.getAvatar(), holder.icon, R.drawable.avatar_net_default);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
            // The name sits 10dp from the icon when one is shown, and 16dp from the edge when it
            // is gone.
            if (holder.icon.getVisibility() == View.VISIBLE) {
                layoutParams.leftMargin = DensityUtils.dip2px(10);
            } else {
                layoutParams.leftMargin = DensityUtils.dip2px(16);
            }
            holder.name.setLayoutParams(layoutParams);

            if (subContact.isPerson()) {
                holder.name.setText(subContact.getName());
            } else {

                // Example: name "Sales" with count 12 gives "Sales  (12)". The span then runs from
                // index 7 to 11 and greys only "(12)". With a count of 0 the text is "Sales  " and
                // the span is empty.
                String name = subContact.getName() + "  ";
                String count = "";
                if (subContact.getCount() > 0) {
                    count = "(" + subContact.getCount() + ")";
                }
                SpannableString ss = new SpannableString(name + count);
                // grey out the member count after the name
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAAAAAA")), name.length(), (name + count).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.name.setText(ss);
            }


            // For [org, org, person], only the row at index 1 gets the divider. The last row never
            // gets one.
            if (position != CHHelper.getContact().size()-1 && nextSubContact != null) {
                if (!subContact.isPerson() && nextSubContact.isPerson()) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

        }

        // The listener is re-set on every bind, so a recycled button always removes the contact
        // now shown. It captures null if the entry was null.
        ViewUtil.enlargeClickRect(holder.delete);
        final SubContact finalSubContact = subContact;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CHHelper.removeChoose(finalSubContact);
                // The state follows the shared list after removal: `EMPTY` when nothing is chosen,
                // `NORMAL` otherwise.
                if (CHHelper.getContact().size() == 0) {
                    setState(MultiStateListView.State.EMPTY);
                } else {
                    setState(MultiStateListView.State.NORMAL);
                }
            }
        });

        return convertView;
    }

    class Holder {
        ImageView icon;
        TextView name;
        ImageView delete;
        View divider;
    }

}
