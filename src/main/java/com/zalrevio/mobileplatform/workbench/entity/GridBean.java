package com.zalrevio.mobileplatform.workbench.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One cell of a workbench grid. type is a GridType value; data is an OnlineBean, a QuickEntryBean
 * or a CardBean, or null for a header or "more" cell.
 */
public class GridBean implements MultiItemEntity {
	public int type = GridType.H5_APP.value();
	public Object data;

	public GridBean() {
	}

	public GridBean(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	@Override
	public int getItemType() {
		return type;
	}
}
