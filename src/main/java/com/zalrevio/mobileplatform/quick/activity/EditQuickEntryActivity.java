/*
 * Lets the user pick their frequently used quick entries. On creation it requests every entry, and
 * the reply arrives as a handler message that either fills a multi-state list or shows an error.
 * Tapping a row toggles its selection, or expands and collapses a more row's hidden entries. Save
 * gathers the selected entries sorted by sortIndex, keeps them as pending and sends their ids.
 * Only the success message copies the pending entries into the shared my-entry list, broadcasts a
 * content change and closes the screen.
 */
package com.zalrevio.mobileplatform.quick.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter.ItemType;
import com.zalrevio.mobileplatform.quick.adapter.EditQuickEntryAdapter;
import com.zalrevio.mobileplatform.quick.adapter.EditQuickEntryAdapter.IbinderViewListener;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.quick.http.QuickEntryHttpService;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;
import com.zalrevio.widget.MultiStateListView.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * 快捷入口管理界面
 */
public class EditQuickEntryActivity extends SoftBaseActivity {

	/**
	 * Reply codes for the fetch request, delivered through mHandler and handled by handleMessage.
	 */
	public final static int GET_ALL_QUICK_ENTRY_DATA_SUCCESS = 1;
	public final static int GET_ALL_QUICK_ENTRY_DATA_FAIL = 2;
	private MultiStateListView editListView;
	private EditQuickEntryAdapter adapter;
	/**
	 * Filled from MySoftDataManager after a successful fetch and null until then; a null or empty
	 * value puts the list into the EMPTY state.
	 */
	private ArrayList<QuickEntryBean> serverData;
	/**
	 * Sorted selection from the last save click, kept until the save succeeds so that a failed
	 * request leaves the shared list unchanged.
	 */
	private ArrayList<QuickEntryBean> pendingQuickEntrys;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_eidt_quick_entry);
		initHeadView();
		initListView();
		getListDataFromServer();
	}

	private void initHeadView() {
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.often_use_choose);

		setRightOneVisibility(View.GONE);
		// Save starts hidden, and only checkEmptyUI shows it once data exists, so nothing can be
		// submitted before a load or after a failed one.
		setRightTwoVisibility(View.INVISIBLE);
		setRightTwoContent(R.string.save);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20));
		params.rightMargin = DensityUtils.dip2px(12);
		setRightTwoLayoutParams(params);
		setRightTwoLayoutClickListener(view -> {
			// This collects the new selection; the shared my-entry list is replaced only after the
			// request below succeeds.
			JSONArray jsonArray = collectEditData();
			// A false return means no request went out, so no progress dialog is shown and no
			// reply message will come.
			if (QuickEntryHttpService.setMyOftenUsed(EditQuickEntryActivity.this, jsonArray, mHandler)) {
				showProgressDialog();
			} else {
				ToastUtil.showToastDefault(R.string.no_net);
			}
		});
	}

	private void initListView() {
		editListView = (MultiStateListView) findViewById(R.id.editListView);
		// serverData is still null at this point; the real list is handed over later in
		// setListData.
		adapter = new EditQuickEntryAdapter(EditQuickEntryActivity.this, serverData);
		adapter.setIbinderViewListener(mIbinderViewListener);
		editListView.setAdapter(adapter);
		editListView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Clicks are ignored in the loading, empty and error states.
            if (adapter != null && adapter.getState() == State.NORMAL) {
                if (adapter.getMSItemViewType(position) == ItemType.REAL_DATA.value()) {
                    QuickEntryBean clickBean = (QuickEntryBean) adapter.getMSItem(position);
                    if (clickBean != null) {
                        clickBean.setSelect(!clickBean.isSelect());
                        adapter.notifyDataSetChanged();
                    }
                } else if (adapter.getMSItemViewType(position) == ItemType.ALL_OFTEN_USE_MORE.value()) {
                    QuickEntryBean clickBean = (QuickEntryBean) adapter.getMSItem(position);
                    if (clickBean != null && !ListUtil.isEmpty(clickBean.getExtraList())) {
                        if (clickBean.isExpand()) {
                            // Collapsing removes the same child objects that expanding inserted.
                            adapter.getData().removeAll(clickBean.getExtraList());
                        } else {
                            // Expanding inserts the hidden entries before the more row. With the
                            // row at 5 and three extras, the extras fill 5 to 7 and the row moves
                            // to 8.
                            adapter.getData().addAll(position, clickBean.getExtraList());
                        }
                        // The flag flips after the list changes, so the row text and
                        // collectEditData both see the new state.
                        clickBean.setExpand(!clickBean.isExpand());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
	}

	private IbinderViewListener<QuickEntryBean> mIbinderViewListener = (position, convertView, parent, viewHolder,
	                                                                    object) -> {
        if (viewHolder == null || object == null) {
            return;
        }
        if (object.getViewType() == ItemType.ALL_OFTEN_USE_CATEGORY.value()) {
            // A category header shows its name followed by the count, for example Tools (5).
            viewHolder.catgory.setText(StringUtils.getNoneNullString(object.getModuleName()) + " (" +
                    object.getAllCount() + ")");
        } else if (object.getViewType() == ItemType.REAL_DATA.value()) {
            displayImageView(R.drawable.img_placeholder_4, R.drawable.img_placeholder_4,
                    viewHolder.icon, object.getIconUrl(), false);
            viewHolder.name.setText(StringUtils.getNoneNullString(object.getModuleName()));
            if (object.isSelect()) {
                viewHolder.select.setBackgroundResource(R.drawable.icon_select);
            } else {
                viewHolder.select.setBackgroundResource(R.drawable.icon_unselect);
            }
        } else if (object.getViewType() == ItemType.ALL_OFTEN_USE_MORE.value()) {
            if (object.isExpand()) {
                viewHolder.name.setText(R.string.often_use_collapse);
            } else {
                viewHolder.name.setText(R.string.often_use_expand);
            }
        }
    };

	private void displayImageView(int imageForEmptyUri, int imageOnFail, ImageView imageView, String remoteUrl, boolean isGray) {
		MyAppUtil.displayImageView(imageForEmptyUri, imageOnFail, imageView, remoteUrl, 0f, isGray);
	}

	private void getListDataFromServer() {
		// The call returns whether the request was sent; if it was, the result comes back later
		// through handleMessage.
		if (!QuickEntryHttpService.getAllOftenUsed(this, mHandler)) {
			ToastUtil.showToastDefault(R.string.no_net);
			setErrorUI();
		} else {
			adapter.setState(State.LOADING);
		}
	}

	private void setListData() {
		// Takes the list left in the shared data manager and makes it the adapter's data.
		serverData = MySoftDataManager.getInstance().getAllQuickEntry();
		adapter.setData(serverData);
		checkEmptyUI();
	}

	/**
	 * 收集用户的勾选结果
	 *
	 * @return 收集到的数据
	 */
	private JSONArray collectEditData() {
		JSONArray jsonArray = new JSONArray();
		ArrayList<QuickEntryBean> myQuickEntrys = new ArrayList<>();
		if (serverData != null) {
			for (int i = 0; i < serverData.size(); i++) {
				QuickEntryBean bean = serverData.get(i);
				// Only real entries are collected; category and more rows are never saved.
				if (bean != null && bean.getViewType() == ItemType.REAL_DATA.value() && bean.isSelect()) {
					myQuickEntrys.add(bean);
				}

				if (bean != null) {
					// Only a collapsed more row adds its selected children here; when it is
					// expanded they are skipped, because the click handler has inserted them into
					// the adapter's list.
					if (bean.getViewType() == ItemType.ALL_OFTEN_USE_MORE.value() && !bean.isExpand()
							&& !ListUtil.isEmpty(bean.getExtraList())) {
						for (int j = 0; j < bean.getExtraList().size(); j++) {
							QuickEntryBean childBean = bean.getExtraList().get(j);
							if (childBean != null &&
									childBean.getViewType() == ItemType.REAL_DATA.value() && childBean.isSelect()) {
								myQuickEntrys.add(childBean);
							}
						}
					}
				}
			}
		}
		// Sorting in ascending sortIndex order fixes the order in which the ids are sent.
		Collections.sort(myQuickEntrys, new MyComparator());
		// An empty selection saves an empty array.
		pendingQuickEntrys = myQuickEntrys;
		// Ids are added in sorted order.
		for (int i = 0; i < myQuickEntrys.size(); i++) {
			jsonArray.put(myQuickEntrys.get(i).getId());
		}
		return jsonArray;
	}

	private void applyPendingQuickEntrys() {
		// The shared list is cleared even when nothing is selected; each saved entry's sortIndex
		// is then set to Integer.MAX_VALUE.
		MySoftDataManager.getInstance().getMyQuickEntry().clear();
		if (!ListUtil.isEmpty(pendingQuickEntrys)) {
			MySoftDataManager.getInstance().getMyQuickEntry().addAll(pendingQuickEntrys);
		}
		for (int i = 0; i < MySoftDataManager.getInstance().getMyQuickEntry().size(); i++) {
			((QuickEntryBean) MySoftDataManager.getInstance().getMyQuickEntry().get(i)).setSortIndex(Integer.MAX_VALUE);
		}
	}

	/**
	 * Orders entries by ascending sortIndex and logs each comparison.
	 */
	class MyComparator implements Comparator<QuickEntryBean> {
		public int compare(QuickEntryBean o1, QuickEntryBean o2) {
			LogUtil.i(getClass(), o1.getModuleName() + " sortIndex:" + o1.getSortIndex() + " 比较" + o2.getModuleName() + " sortIndex:" + o2.getSortIndex() + " 结果" + (o1.getSortIndex() - o2.getSortIndex()));
			// For sortIndex 2 against 5 this returns -3, so the entry with 2 comes first.
			return o1.getSortIndex() - o2.getSortIndex();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Handles the replies to both the fetch request and the save request.
		switch (msg.what) {
			case GET_ALL_QUICK_ENTRY_DATA_SUCCESS:// 获取我的常用成功
				setListData();
				break;
			case GET_ALL_QUICK_ENTRY_DATA_FAIL:// 获取我的常用失败
				setErrorUI();
				break;
			case 3:// 设置我的常用成功
				hideProgressDialog();
				// The pending selection is applied before the change is broadcast, so listeners
				// read the new list.
				applyPendingQuickEntrys();
				notifyDataChange();
				break;
			case 4:// 设置我的常用失败
				// pendingQuickEntrys stays unapplied and the screen stays open, so the user can
				// save again.
				hideProgressDialog();
				ToastUtil.showToastDefault(R.string.often_use_set_fail);
				break;
			default:
				break;
		}
	}

	/**
	 * 如果没有数据要显示，那么列表要置成empty状态，那么也不允许提交
	 * 所以这里要判断
	 */
	private void checkEmptyUI() {
		if (ListUtil.isEmpty(serverData)) {
			setRightTwoVisibility(View.INVISIBLE);
			adapter.setState(State.EMPTY);
		} else {
			setRightTwoVisibility(View.VISIBLE);
			adapter.setState(State.NORMAL);
		}
	}

	/**
	 * 数据异常，那么不允许提交
	 */
	private void setErrorUI() {
		setRightTwoVisibility(View.INVISIBLE);
		adapter.setState(State.ERROR);
	}

	private void notifyDataChange() {
		// Tells observers of this URI about the change, with no originating observer, and then
		// closes the screen.
		getContentResolver().notifyChange(ContentUrl.QUICK_ENTRY_DATA_CHANGED, null);
		finish();
	}
}
