/*
 * Adapts a caller-supplied list for a micro-app list in which position 0 is always an
 * advertisement row and every later position is an app row. The MultiStateAdapter superclass
 * drives it through the getMS* methods. getMSView inflates the advertisement layout fresh each
 * time. App rows reuse convertView through a tagged Holder and hand the binding to an
 * IbinderViewListener, together with mDatas.get(position). Because the count equals the list size,
 * the element at index 0 sits under the advertisement row and never reaches the listener.
 * bindEmptyView fills the empty-state view with the no-app image and text.
 */
package com.zalrevio.mobileplatform.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.CircularImage;
import com.zalrevio.widget.MultiStateAdapter;

import java.util.ArrayList;

/** 
 * <p>Title: 微应用适配器</p> 
 */
public class MicroAppListAdapter<T> extends MultiStateAdapter {

	/** 
	 * <p>Title: 微应用</p> 
	 */
	@SuppressWarnings("hiding")
	public static class Holder {
		public RelativeLayout item_content;
		public CircularImage app_icon;
		public TextView app_name;
		public TextView introduction;
		public View divider_app_list;
	}
	
	public static enum ItemType{
		ADV(0),APP(1);
		public int value = 0;
		private ItemType(int value){
			this.value = value;
		}
		
		/**
		 * Maps any int to a constant: 0 gives ADV, and every other value, including negatives,
		 * gives APP.
		 */
		public static ItemType valueOf(int value) { 
	        switch (value) { 
	        case 0:
	            return ADV; 
	        default:
	            return APP;
	        }
	    }
		
		public int value(){
			return this.value;
		}
	}
	
	private LayoutInflater inflater = null;
	private ArrayList<T> mDatas;
	private IbinderViewListener<T> mIbinderViewListener;
	
	public static interface IbinderViewListener<T>{
		public void onBinderView(int position,View view,ViewGroup viewGroup,Holder holder,T micAppItem);
	}
	
	public void setIbinderViewListener(IbinderViewListener<T> ibinderViewListener){
		this.mIbinderViewListener = ibinderViewListener;
	}
	
	/**
	 * A null list is ignored and the current data is kept. Otherwise the given list itself is
	 * stored, so later changes the caller makes to it show up after the next notifyDataSetChanged.
	 */
	public void setData(ArrayList<T> datas) {
		if (datas != null) {
			mDatas = datas;
			notifyDataSetChanged();
		}
	}
	
	public MicroAppListAdapter(Context context){
		inflater = LayoutInflater.from(context);
		if (mDatas ==null) {
			mDatas = new ArrayList<T>();
		}
	}
	
	public MicroAppListAdapter(Context context,ArrayList<T> mDatas){
		inflater = LayoutInflater.from(context);
		this.mDatas = (mDatas != null)?mDatas:new ArrayList<T>();
	}

	@Override
	public int getMSCount() {
		return (mDatas==null)?0:mDatas.size();
	}

	@Override
	public Object getMSItem(int pos) {
		return (mDatas==null)?null:mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getMSViewTypeCount() {
		return 2;
	}

	@Override
	public int getMSItemViewType(int position) {
		return (position==0)?ItemType.ADV.value():ItemType.APP.value();
	}

	@Override
	public View getMSView(int position, View convertView, ViewGroup parent) {
		// A fresh Holder is made on every call. On reuse it is replaced by the tagged one, and for
		// the advertisement row it is simply discarded.
		Holder holder = new Holder();
		if (getMSItemViewType(position)==ItemType.ADV.value()) {
			
			// The advertisement row ignores convertView and is never bound to data.
			convertView = inflater.inflate(R.layout.item_adv_micro_app, null);
			
		}else{
	
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.view_micro_app_list, null);
				
				holder.item_content = (RelativeLayout) convertView.findViewById(R.id.item_content);
				// Forces each app row's content area to a height of 80dp, converted to pixels.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(80));
				holder.item_content.setLayoutParams(lp);
				holder.app_icon = (CircularImage) convertView.findViewById(R.id.app_icon);
				holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
				holder.introduction = (TextView) convertView.findViewById(R.id.introduction);
				holder.divider_app_list = convertView.findViewById(R.id.divider_app_list);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			bindView(position,convertView,parent,holder);
		}

		return convertView;
	}
	
	private  void bindView(int position,View convertView,ViewGroup parent,Holder holder){
		// Without a listener, app rows keep whatever text and images the inflated or recycled
		// layout already shows.
		if (mIbinderViewListener!=null) {
			mIbinderViewListener.onBinderView(position, convertView, parent, holder, mDatas.get(position));
		}
	}
	
	@Override
	public void bindEmptyView(View emptyView) {
		ImageView imgview = (ImageView) emptyView.findViewById(R.id.msl_icon);
		TextView textview = (TextView) emptyView.findViewById(R.id.msl_text);
		textview.setSingleLine(false);
		imgview.setBackgroundResource(R.drawable.bg_no_app);
		textview.setText(emptyView.getContext().getResources().getString(R.string.no_app_tip));
	}
}
