/*
 * Null-tolerant list checks and a copy helper. Null counts as empty, and a position is valid only
 * from 0 to size-1. Copying always returns a new ArrayList, which is empty for null or empty
 * input.
 */
package com.zalrevio.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
	private static final String TAG = "ListUtil";

	public static <T> boolean isEmpty(List<T> myList) {
		if (myList == null || myList.size() == 0)
			return true;
		return false;
	}

	/**
	 * 判断position是否越界
	 * */
	public static <T> boolean isNotOutOfBounds(List<T> list, int position) {
		if (list != null && position > -1 && position < list.size()) {
			return true;
		}
		return false;
	}

	/**
	 * 浅复制
	 * */
	public static <T> ArrayList<T> copyArrayList(List<T> list) {
		ArrayList<T> temp = new ArrayList<>();
		if (!isEmpty(list)) {
			temp.addAll(list);
		}
		return temp;
	}

}
