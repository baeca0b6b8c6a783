/*
 * Builds the favourites and recent-contacts lists for the address book by merging locally held
 * contacts with contacts fetched from the server. getColloctOrRecentlyList starts a server fetch,
 * a local load or both, and each completion callback calls mergeContactByType. That method wraps
 * both kinds of contact into one typed list sorted newest first, copies it into the caller's
 * result list and posts a content change notification. Type 2 selects favourites and any other
 * type selects recent contacts, which are capped at MAX_RECENT_NUMBER. Source and result lists are
 * held by MySoftDataManager, so a merge reads whatever those lists contain when its callback runs.
 */
package com.zalrevio.mobileplatform.contact.util;

import android.content.Context;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.MultiTypeContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiContactUtil {
	/**
	 * Upper bound on entries kept in a recent-contacts result; favourites are never trimmed.
	 */
	public static final int MAX_RECENT_NUMBER = 30;

	/**
	 * Orders by descending update time so the most recently updated contact comes first. Equal
	 * times compare as 0 and keep their relative order, since Collections.sort is stable.
	 */
	private static class UpdateTimeComparator implements Comparator<MultiTypeContact> {

		@Override
		public int compare(MultiTypeContact lhs, MultiTypeContact rhs) {
			if (rhs.getUpdateTime() > lhs.getUpdateTime())
				return 1;
			if (rhs.getUpdateTime() < lhs.getUpdateTime())
				return -1;
			return 0;
		}
	}

	/**
	 * Wraps each local contact as a LOCAL_CONTACT entry. As a side effect it stores the contact's
	 * full pinyin and first pinyin letter on the contact for search. A null target list or an
	 * empty source adds nothing.
	 */
	private static void buildLocalContactList(ArrayList<MultiTypeContact> list, ArrayList<LocalContact> localList) {
		if (list == null || ListUtil.isEmpty(localList))
			return;
		MultiTypeContact entity;
		for (LocalContact item : localList) {
			entity = new MultiTypeContact();
			entity.setType(ItemType.LOCAL_CONTACT.value());
			entity.setBusObj(item);
			//for search
			item.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(item.getName()));
			// 取第一个字母
			if (!StringUtils.isNull(item.getFullPinYin())) {
				item.setFirstLetter(item.getFullPinYin().substring(0, 1));
			}
			list.add(entity);
		}
	}

	/**
	 * Works like the local builder but tags entries SERVER_CONTACT; the pinyin fields are written
	 * onto the server contact objects themselves.
	 */
	private static void buildServerContactList(ArrayList<MultiTypeContact> list, ArrayList<SubContact> localList) {
		if (list == null || ListUtil.isEmpty(localList))
			return;
		MultiTypeContact entity;
		for (SubContact item : localList) {
			entity = new MultiTypeContact();
			entity.setType(ItemType.SERVER_CONTACT.value());
			entity.setBusObj(item);
			//for search
			item.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(item.getName()));
			// 取第一个字母
			if (!StringUtils.isNull(item.getFullPinYin())) {
				item.setFirstLetter(item.getFullPinYin().substring(0, 1));
			}
			list.add(entity);
		}
	}

	/**
	 * The range picks the sources: LOCAL and SERVER each take one, BOTH takes both, and the
	 * combined list is sorted once after everything is added.
	 */
	private static ArrayList<MultiTypeContact> mergeContact(ArrayList<LocalContact> localList,
			ArrayList<SubContact> serverList, COLLCET_RECENTLY_RANGE range) {
		ArrayList<MultiTypeContact> list = new ArrayList<MultiTypeContact>();
		if (range == COLLCET_RECENTLY_RANGE.BOTH || range == COLLCET_RECENTLY_RANGE.LOCAL)
			buildLocalContactList(list, localList);
		if (range == COLLCET_RECENTLY_RANGE.BOTH || range == COLLCET_RECENTLY_RANGE.SERVER)
			buildServerContactList(list, serverList);
		Collections.sort(list, new UpdateTimeComparator());
		return list;
	}

	/**
	 * 客户端归并
	 */
	private static void mergeContactByType(Context context, int type, COLLCET_RECENTLY_RANGE range,
			ArrayList<MultiTypeContact> resultList) {
		// A null context skips the merge entirely, so the result list keeps its previous contents
		// and no notification is sent.
		if (context != null) {
			ArrayList<MultiTypeContact> sortList;
			// 2 为收藏列表
			if (type == 2) {
				sortList = mergeContact(MySoftDataManager.getInstance().getCollectLocalContacts(),
						MySoftDataManager.getInstance().getCollectServerContacts(), range);
				resultList.clear();
				resultList.addAll(sortList);
				context.getContentResolver().notifyChange(ContentUrl.ADDRESSBOOK_COLLECT__LIST_CHANGED, null);
			} else {
				sortList = mergeContact(MySoftDataManager.getInstance().getRencentLocalContacts(),
						MySoftDataManager.getInstance().getRencentServerContacts(), range);
				// Keeps only the first MAX_RECENT_NUMBER entries of the newest-first list; for
				// example, 45 merged contacts become the 30 most recent.
				ArrayList<MultiTypeContact> cuttedList = new ArrayList<MultiTypeContact>();
				int index = 0;
				for (MultiTypeContact item : sortList) {
					if (index >= MAX_RECENT_NUMBER)
						break;
					cuttedList.add(item);
					index++;
				}
				resultList.clear();
				resultList.addAll(cuttedList);
				context.getContentResolver().notifyChange(ContentUrl.ADDRESSBOOK_RECENTLY_LIST_CHANGED_URI, null);
			}
		}
	}

	/**
	 * IM variant: merges server contacts only into the IM favourite or recent list chosen by type,
	 * whatever fetchRange was used.
	 */
	public static void getImColloctOrRecentlyList(final Context context, final int type, int adType,
			COLLCET_RECENTLY_RANGE fetchRange) {
		if (type == 2) {
			getColloctOrRecentlyList(context, type, adType, fetchRange, COLLCET_RECENTLY_RANGE.SERVER, MySoftDataManager
					.getInstance().getImCollectContacts());
		} else {
			getColloctOrRecentlyList(context, type, adType, fetchRange, COLLCET_RECENTLY_RANGE.SERVER, MySoftDataManager
					.getInstance().getImRencentContacts());
		}
	}

	/**
	 * General variant: merges both local and server contacts into the general favourite or recent
	 * list chosen by type.
	 */
	public static void getColloctOrRecentlyList(final Context context, final int type, int adType,
			COLLCET_RECENTLY_RANGE fetchRange) {
		if (type == 2) {
			getColloctOrRecentlyList(context, type, adType, fetchRange, COLLCET_RECENTLY_RANGE.BOTH, MySoftDataManager
					.getInstance().getCollectContacts());
		} else {
			getColloctOrRecentlyList(context, type, adType, fetchRange, COLLCET_RECENTLY_RANGE.BOTH, MySoftDataManager
					.getInstance().getRencentContacts());
		}
	}

	/**
	 * @param context
	 *            上下文
	 * @param type
	 *            收藏或最近联系人类型
	 * @param adType
	 *            通讯录类型
	 * @param fetchRange
	 *            搜索范围
	 * @param range
	 *            归并范围
	 * @param resultList
	 *            结果列表
	 */
	public static void getColloctOrRecentlyList(final Context context, final int type, int adType,
			final COLLCET_RECENTLY_RANGE fetchRange, final COLLCET_RECENTLY_RANGE range,
			final ArrayList<MultiTypeContact> resultList) {
		if (context != null) {
			// BOTH fetches from the server first and loads the local list after either outcome, so
			// the merge always follows the local load. When getFavoritePeople returns false, the
			// local load is started directly here.
			if (fetchRange == COLLCET_RECENTLY_RANGE.BOTH) {
				if (!AddressHttpService.getFavoritePeople(context, type, adType,
						new AddressHttpService.HttpCallBack() {
							@Override
							public void onSuccess() {
								LocalContactUtil.getCollectOrRecentlyList(context,
										new LocalContactUtil.MultiContactSelectInterface() {
											@Override
											public void onResult(boolean result) {
												mergeContactByType(context, type, range, resultList);
											}
										}, type);
							}

							@Override
							public void onFailed() {
								LocalContactUtil.getCollectOrRecentlyList(context,
										new LocalContactUtil.MultiContactSelectInterface() {
											@Override
											public void onResult(boolean result) {
												mergeContactByType(context, type, range, resultList);
											}
										}, type);
							}
						})) {
					LocalContactUtil.getCollectOrRecentlyList(context,
							new LocalContactUtil.MultiContactSelectInterface() {
								@Override
								public void onResult(boolean result) {
									mergeContactByType(context, type, range, resultList);
								}
							}, type);
				}
			} else if (fetchRange == COLLCET_RECENTLY_RANGE.LOCAL) {
				LocalContactUtil.getCollectOrRecentlyList(context,
						new LocalContactUtil.MultiContactSelectInterface() {
							@Override
							public void onResult(boolean result) {
								mergeContactByType(context, type, range, resultList);
							}
						}, type);
			} else {
				// SERVER-only fetch: a failed request leaves the result list untouched and posts
				// no change notification.
				AddressHttpService.getFavoritePeople(context, type, adType, new AddressHttpService.HttpCallBack() {
					@Override
					public void onSuccess() {
						mergeContactByType(context, type, range, resultList);
					}

					@Override
					public void onFailed() {

					}
				});
			}
		}
	}

	public enum COLLCET_RECENTLY_RANGE {
		LOCAL(0), SERVER(1), BOTH(2);
		private int value = 0;

		private COLLCET_RECENTLY_RANGE(int value) {
			this.value = value;
		}

		/**
		 * Maps 0 to LOCAL and 1 to SERVER; every other integer, including negatives, falls back to
		 * BOTH.
		 */
		public static COLLCET_RECENTLY_RANGE valueOf(int value) {
			switch (value) {
				case 0:
					return LOCAL;
				case 1:
					return SERVER;
				default:
					return BOTH;
			}
		}

		public int value() {
			return this.value;
		}
	}

}
