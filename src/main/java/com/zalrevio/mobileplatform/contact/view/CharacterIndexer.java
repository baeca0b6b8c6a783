/*
 * Maps index-bar labels to list positions for a SectionIndexer: strs holds the section labels and
 * allList the rows matched against them. The getters return empty values instead of null, while
 * getSections returns the raw array.
 */
package com.zalrevio.mobileplatform.contact.view;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class CharacterIndexer implements SectionIndexer{

	private String[] strs;
	private List<Object> allList;

	public String[] getStrs() {
		return strs != null?strs : new String[]{};
	}

	public void setStrs(String[] strs) {
		this.strs = strs;
	}

	public List<Object> getAllList() {
		return allList != null?allList : new ArrayList<Object>();
	}

	public void setAllList(List<Object> allList) {
		this.allList = allList;
	}

	@Override
	public Object[] getSections() {
		return strs;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (allList != null) {
			for (int i = 0; i < allList.size(); i++) {
				// A row counts as the section's start only when it equals the label itself. The
				// special labels are tested only after the first row fails, so "#" gives -1, "☆"
				// gives 0 and "↑" gives -2; an empty or null list gives -1.
				if (allList.get(i).equals(strs[sectionIndex])) {
					return i;
				}
				if ("#".equals(strs[sectionIndex])) {
					return -1;
				}else if("☆".equals(strs[sectionIndex])){
					return 0;
				}else if("↑".equals(strs[sectionIndex])){
					return -2;
				}
			}
			return -1;
		}
		return -1;
	}
	
	

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps back to section 0.
		return 0;
	}

}
