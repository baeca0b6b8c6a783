/*
 * Orders phone contacts for the list: names under "#" come first, then contacts by first letter,
 * and within one letter by full pinyin.
 */
package com.zalrevio.mobileplatform.contact.sortlistview;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PhoneContact> {



	public int compare(PhoneContact o1, PhoneContact o2) {
		if(o1 != null && o2 != null){
			boolean o1Other = StringUtils.getNoneNullString(o1.getFirstLetter()).equals("#");
			boolean o2Other = StringUtils.getNoneNullString(o2.getFirstLetter()).equals("#");

			// E.g. "#" against "A" gives -1 for the "#" side; two "#" entries, or letters equal
			// ignoring case, fall through to a case-sensitive comparison of full pinyin.
			if(o2Other && !o1Other){
				//不是以字母开头的名字排在列表最前面
				return 1;
			}else if(o1Other && !o2Other){
				return -1;
			}else{
				if(StringUtils.getNoneNullString(o1.getFirstLetter()).equalsIgnoreCase(StringUtils.getNoneNullString(o2.getFirstLetter()))){
					return StringUtils.getNoneNullString(o1.getFullPinYin()).compareTo(StringUtils.getNoneNullString(o2.getFullPinYin()));
				}else{
					return StringUtils.getNoneNullString(o1.getFirstLetter()).compareTo(StringUtils.getNoneNullString(o2.getFirstLetter()));
				}
			}
		}else{
			// A null contact compares equal to anything.
			return 0;
		}
	}

}
