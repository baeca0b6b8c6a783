/*
 * Holds one cell of the quick-entry grid. Each cell carries a module's id, name, icon and open
 * URL, plus the view type, selection flag, sort position and pin state that the draggable grid
 * reads. Beans pass between components as Parcelables: writeToParcel and CREATOR handle every
 * field in one shared order. The same class also builds category header and MORE cells. On those
 * cells, allCount, extraList and expand hold the category's module count and its collapsed
 * overflow modules.
 */
package com.zalrevio.mobileplatform.quick.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter;

import java.util.ArrayList;

public class QuickEntryBean extends AbstractDataProvider.Data implements Parcelable {

    /**
     * Filled either from the parent app's code or from the module JSON's own app_code, depending
     * on which service parser builds the bean.
     */
    private String appCode = "";
    //应用模块标识
    private String id = "";
    //模块名称
    private String moduleName = "";
    //应用图标地址
    private String iconUrl = "";
    //应用打开地址
    private String openUrl = "";
    //view的类型 用于gridview
    private int viewType = DraggableGridAdapter.ItemType.REAL_DATA.value();
    //是否选中
    private boolean isSelect = false;
    //排序id
    private int sortIndex = Integer.MAX_VALUE;

    /**
     * Backs the overridden isPinned and setPinned, and is carried across parcels as a 1 or 0 int.
     */
    private boolean pinned = false;

    /**
     * Set only on category header beans, where the parser stores how many modules parsed
     * successfully; that count can be lower than the length of the JSON array.
     */
    private int allCount = 0;

    //加一个额外的list 绑定在 MORE 数据上
    private ArrayList<QuickEntryBean> extraList;

    //判断是否展开 绑定在 MORE 数据上
    private boolean expand = false;


    /**
     * Used by CREATOR and the parsers, and leaves every default in place: empty strings, REAL_DATA
     * view type, unselected, and sortIndex at Integer.MAX_VALUE.
     */
    public QuickEntryBean() {
    }

    /**
     * The service builds header and MORE cells with this constructor, passing an empty id and
     * empty URLs; sortIndex and the flags keep their defaults.
     */
    public QuickEntryBean(String appCode , String id, String moduleName, String iconUrl, String openUrl, int viewType) {
        this.appCode = appCode;
        this.id = id;
        this.moduleName = moduleName;
        this.iconUrl = iconUrl;
        this.openUrl = openUrl;
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public ArrayList<QuickEntryBean> getExtraList() {
        return extraList;
    }

    public void setExtraList(ArrayList<QuickEntryBean> extraList) {
        this.extraList = extraList;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back by position, so this write order must match the read order in
        // createFromParcel exactly; each boolean is written as the int 1 or 0.
        dest.writeString(this.appCode);
        dest.writeString(this.id);
        dest.writeString(this.moduleName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.openUrl);
        dest.writeInt(this.viewType);
        dest.writeInt(this.isSelect == true ? 1 : 0);
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.pinned == true ? 1 : 0);
        dest.writeInt(this.allCount);
        // Beans nested in extraList are written element by element, and createFromParcel reads
        // them back using this class's loader so their CREATOR can be found.
        dest.writeList(this.extraList);
        dest.writeInt(this.expand == true ? 1 : 0);
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean isSectionHeader() {
        // Header cells here are ordinary beans with a category view type rather than flagged
        // sections, so this always reports false.
        return false;
    }


    public static Parcelable.Creator<QuickEntryBean> CREATOR = new Parcelable.Creator<QuickEntryBean>() {
        @Override
        public QuickEntryBean createFromParcel(Parcel source) {
            // Reads fields in the same sequence writeToParcel wrote them; any int other than 1
            // becomes false.
            QuickEntryBean entity = new QuickEntryBean();
            entity.appCode = source.readString();
            entity.id = source.readString();
            entity.moduleName = source.readString();
            entity.iconUrl = source.readString();
            entity.openUrl = source.readString();
            entity.viewType = source.readInt();
            entity.isSelect = source.readInt() == 1;
            entity.sortIndex = source.readInt();
            entity.pinned = source.readInt() == 1;
            entity.allCount = source.readInt();
            entity.extraList = source.readArrayList(QuickEntryBean.class.getClassLoader());
            entity.expand = source.readInt() == 1;
            return entity;
        }

        @Override
        public QuickEntryBean[] newArray(int size) {
            return new QuickEntryBean[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof QuickEntryBean) {
            final QuickEntryBean bean = (QuickEntryBean) obj;
            // Equality rests on id alone, ignoring case, so "ab" and "AB" match; header and MORE
            // beans, all built with an empty id, therefore compare equal to one another.
            return this.getId().equalsIgnoreCase(bean.getId());
        }
        return false;
    }
}
