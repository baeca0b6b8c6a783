/*
 * Adapter for the sorted contact list that also acts as a SectionIndexer keyed by the character
 * code of each first letter. The list is expected to be sorted so that entries sharing a letter
 * are adjacent. getMSView uses getPositionForSection to show the letter header only on the first
 * row of each group, and isSelectionBottom to show the bottom divider only on the last. Avatars
 * come either from a generated round background or from the system contact photo URI through
 * ContactManager.
 */
package com.zalrevio.mobileplatform.contact.sortlistview;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SortAdapter extends MultiStateAdapter implements SectionIndexer {

	private List<PhoneContact> list = null;
	private Context mContext;
	public SortAdapter(Context mContext, List<PhoneContact> list) {
		super();
		this.mContext = mContext;
		// A null list is replaced by an empty one, as in updateListView, so the adapter never
		// holds null.
		this.list = list == null ? new ArrayList<>() : list;
	}

	public void updateListView(List<PhoneContact> list){
		this.list = list == null ? new ArrayList<>() : list;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return position;
	}

	final static class ViewHolder {
		TextView catalog;
		View top_divider;
		LinearLayout content;
		RoundedImageView personImage;
		TextView personName;
		View bottom_divider;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first letter, e.g. "A" gives 65; an out-of-range
		// position or an empty letter gives -1.
		int section = 0;
		if(ListUtil.isNotOutOfBounds(list,position) && !StringUtils.isNull(list.get(position).getFirstLetter())){
			section = list.get(position).getFirstLetter().charAt(0);
		}else{
			section = -1;
		}

		return section;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = -1;
		// Linear scan for the first row whose upper-cased first letter equals the given code; -1
		// if no row matches.
		for (int i = 0; i < getCount(); i++) {
			if (StringUtils.getNoneNullString(list.get(i).getFirstLetter()).toUpperCase(Locale.US).charAt(0) == section) {
				position = i;
				break;
			} else {
				position = -1;
			}
		}

		return position;
	}

	@Override
	public Object[] getSections() {
		// No section labels are returned; lookups go through the two methods above by char code.
		return null;
	}

	@Override
	public int getMSCount() {
		return ListUtil.isEmpty(list)?0:list.size();
	}

	@Override
	public Object getMSItem(int position) {
		return ListUtil.isNotOutOfBounds(list,position)?list.get(position):null;
	}

	@Override
	public View getMSView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = null;
		final PhoneContact mContent = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.view_local_contacts_item, parent, false);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.top_divider = (View) view.findViewById(R.id.top_divider);
			viewHolder.content = (LinearLayout) view.findViewById(com.lxj.xpopup.R.id.content);
			viewHolder.personImage = view.findViewById(R.id.personImage);
			viewHolder.personName = (TextView) view.findViewById(R.id.personName);
			viewHolder.bottom_divider = (View) view.findViewById(R.id.bottom_divider);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(0.7f));

		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// Worked case with first letters #, A, A, B: row 1 has section 65 and
			// getPositionForSection(65) is 1, so it shows the "A" header; row 2 also gets 1, not
			// 2, so it takes the else branch with an indented divider.
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mContent.getFirstLetter());
		}else{
			//首字母相同的人之间显示分割线，给头像留出空间
			layoutParam.leftMargin = DensityUtils.dip2px(57f);
			viewHolder.catalog.setVisibility(View.GONE);
		}

		// The params are set on every bind, so a recycled row does not keep the previous row's
		// indent.
		viewHolder.top_divider.setLayoutParams(layoutParam);

		String name = mContent.getName();
		// Without an avatar, a round background derived from the full pinyin sits behind the
		// default image.
		if(StringUtils.isNull(mContent.getAvatar())){
			ViewUtil.setBackground(viewHolder.personImage, DrawableUtil.getDefaultRoundIconDrawable(mContent.getFullPinYin()));
			viewHolder.personImage.setImageResource(R.drawable.avatar_default);
		}else{
			// The generated background is cleared so that a recycled row does not show it behind
			// the photo; the photo is loaded from the system contact URI built from the id, not
			// from the avatar value.
			ViewUtil.setBackground(viewHolder.personImage, null);
			ContactManager.showThumbnail(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContent.getId()).toString()
					, viewHolder.personImage, R.drawable.avatar_net_default);
		}

		viewHolder.personName.setText(name);

		if(isSelectionBottom(position)){
			viewHolder.bottom_divider.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bottom_divider.setVisibility(View.GONE);
		}

		return view;
	}

	/*
  判断是否Selection的分组底部
   */
	private boolean isSelectionBottom(int position) {
		// The last row always closes its group; any other row closes it when the next row's first
		// letter differs, ignoring case.
		if(position == list.size() - 1){
			return true;
		}

		if(ListUtil.isNotOutOfBounds(list, position)) {
			PhoneContact phoneContact = list.get(position);
			if (position + 1 < list.size()) {
				PhoneContact nextPhoneContact = list.get(position + 1);
				if(phoneContact != null && nextPhoneContact != null){
					if(!phoneContact.getFirstLetter().equalsIgnoreCase(nextPhoneContact.getFirstLetter())){
						return true;
					}
				}
			}
		}
		return false;
	}
}
