/*
 * Shows the user's frequently used entries in a four-column draggable grid, lets them reorder or
 * delete entries and save the result. onCreateView builds the views, registers a content observer
 * and requests the list; replies come back as handler messages. setGridData copies the shared list
 * held by MySoftDataManager, adds a header tile and an add tile, and hands the list to the
 * adapter. A long press on an entry enters delete mode and shows the save button. Saving sends the
 * displayed ids to the server and writes the same order back to the shared list.
 */
package com.zalrevio.mobileplatform.quick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.analysis.EventIdConstant;
import com.zalrevio.mobileplatform.mine.MainPageSettingUtil;
import com.zalrevio.mobileplatform.quick.QuickEntryObserver;
import com.zalrevio.mobileplatform.quick.adapter.DraggableGridAdapter;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryDataProvider;
import com.zalrevio.mobileplatform.quick.http.QuickEntryHttpService;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.util.WorkBenchUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class QuickEntryActivity extends SoftBaseActivity {
    //获取我的常用成功
    public final static int GET_QUICK_ENTRY_DATA_SUCCESS = 1;
    //获取我的常用失败
    public final static int GET_QUICK_ENTRY_DATA_FAIL = 2;
    //保存我的常用成功
    public final static int SET_QUICK_ENTRY_DATA_SUCCESS = 3;
    //保存我的常用常用失败
    public final static int SET_QUICK_ENTRY_DATA_FAIL = 4;
    /**
     * Used both as the grid's column count and as the span of the category header, which makes the
     * header fill a whole row.
     */
    public final static int COLUMN_COUNT = 4;
    private View loadingLayout;
    private View emptyLayout;

    private Button btn_add_quick_entry;
    private RecyclerViewDragDropManager dragDropManager;
    /**
     * Counts data requests since creation; only the first request shows the loading view, so later
     * refreshes from the content observer run without it.
     */
    private AtomicInteger callHttpInterface;
    /**
     * The drag manager's wrapper around adapter; the RecyclerView holds this object, and it must
     * be released through WrapperAdapterUtils on destroy.
     */
    private RecyclerView.Adapter wrappedAdapter;

    private RecyclerView dynamicGrid;
    private GridLayoutManager layoutManager;
    private DraggableGridAdapter adapter;
    /**
     * Reused list that setGridData refills on every redraw before passing it to the adapter.
     */
    private ArrayList<QuickEntryBean> serverDatas;
    private QuickEntryObserver dataObserver;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // Order matters: initData creates callHttpInterface and initStateView finds emptyLayout,
        // both used by getDataFromServer; initGridView must create the adapter first, or
        // setGridData skips dealData and setProviderData.
        setContentView(R.layout.activity_quick_entry);
        initData();
        initHeadView();
        initStateView();
        initGridView();
        getDataFromServer();
    }

    private void initStateView() {
        loadingLayout = findViewById(R.id.loadingLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        btn_add_quick_entry = (Button) emptyLayout.findViewById(R.id.btn_add_quick_entry);
        btn_add_quick_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEditQuickEntryActivity();
            }
        });
    }

    /**
     * Replaces the shared list with the real entries in their current grid order, skipping the
     * header and add tiles, so a dragged order survives locally. Example: grid [header, A, C, B,
     * add] gives [A, C, B].
     */
    private void collectGridDataToLocal() {
        if (this.adapter != null) {
            MySoftDataManager.getInstance().getMyQuickEntry().clear();
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                QuickEntryBean bean = this.adapter.getItem(i);
                if (bean != null && bean.getViewType() == DraggableGridAdapter.ItemType.REAL_DATA.value())
                    MySoftDataManager.getInstance().getMyQuickEntry().add(bean);
            }
        }
    }

    /**
     * Collects the ids of real entries in display order; an empty or missing adapter yields an
     * empty array.
     */
    private JSONArray collectGridDataToServer() {
        JSONArray array = new JSONArray();
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                QuickEntryBean bean = this.adapter.getItem(i);
                if (bean != null && bean.getViewType() == DraggableGridAdapter.ItemType.REAL_DATA.value())
                    array.put(bean.getId());
            }
        }
        return array;
    }


    private void initData() {
        serverDatas = new ArrayList<>();
        callHttpInterface = new AtomicInteger(0);
        // On a change notification, redraws at once from the local list, then fetches a fresh copy
        // from the server.
        dataObserver = new QuickEntryObserver(mHandler, new QuickEntryObserver.ActionListener() {
            @Override
            public void doAction() {
                setGridData();
                getDataFromServer();
            }
        });
        // Registered with notifyForDescendants true; onDestroy unregisters it.
        getContentResolver().registerContentObserver(ContentUrl.QUICK_ENTRY_DATA_CHANGED, true, dataObserver);
    }


    private void initHeadView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.often_use_manage);
        setRightOneVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the header layout stable; switchViewMode shows the
        // button only in delete mode.
        setRightTwoVisibility(View.INVISIBLE);
        setRightTwoContent(R.string.save);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(20));
        params.rightMargin = DensityUtils.dip2px(12);
        setRightTwoLayoutParams(params);

        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array = collectGridDataToServer();
                // If the request cannot be started, the method returns while still in delete mode,
                // so the edits stay on screen. Otherwise the local list is committed straight away
                // without waiting for a reply; a later SET_QUICK_ENTRY_DATA_FAIL only shows a
                // toast.
                if (!QuickEntryHttpService.setMyOftenUsed(QuickEntryActivity.this, array, mHandler)) {
                    ToastUtil.showToastDefault(R.string.no_net);
                    return;
                } else {
                    collectGridDataToLocal();
                    switchViewMode(false);
                    setGridData();
                }
            }
        });
    }


    private void getDataFromServer() {
        // The count rises even when offline, so only the very first call can ever show the loading
        // view.
        callHttpInterface.incrementAndGet();
        emptyLayout.setVisibility(View.GONE);
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net);
            loadingLayout.setVisibility(View.GONE);
        } else {
            if (callHttpInterface.get() == 1)
                loadingLayout.setVisibility(View.VISIBLE);
            WorkBenchUtil.getMyOftenUsed(this, mHandler);
        }
    }

    private void initGridView() {
        dynamicGrid = (RecyclerView) findViewById(R.id.dynamicGrid);
        layoutManager = new GridLayoutManager(this, COLUMN_COUNT, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // When the adapter is not yet set, every position gets one cell.
                if (adapter != null && adapter.getItemViewType(position) == DraggableGridAdapter.ItemType.MY_OFTEN_USE_CATEGORY.value())
                    return COLUMN_COUNT;
                else
                    return 1;
            }
        });

        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable(initNinePatchDrawable());
        // Dragging starts only after a 750 ms long press, never on a plain move.
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setLongPressTimeout(750);
        // Lets the adapter be asked whether a target position accepts a drop.
        dragDropManager.setCheckCanDropEnabled(true);

        adapter = initAdapter();

        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);      // wrap for dragging

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        dynamicGrid.setLayoutManager(layoutManager);
        // The RecyclerView must get the wrapped adapter so the drag manager can handle item moves.
        dynamicGrid.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        dynamicGrid.setItemAnimator(animator);

        // Attached last, after the layout manager and adapter are in place.
        dragDropManager.attachRecyclerView(dynamicGrid);
    }

    /**
     * Builds the drag shadow from a nine-patch resource with 5 px padding on each side; any
     * failure is swallowed and null is returned.
     */
    private NinePatchDrawable initNinePatchDrawable() {
        //drag阴影
        NinePatchDrawable ninePatchDrawable = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.material_shadow);
            byte[] chunk = bitmap.getNinePatchChunk();
            Rect padding = new Rect(5, 5, 5, 5);
            ninePatchDrawable = new NinePatchDrawable(getResources(), bitmap, chunk, padding, "material_shadow_z3_xxhdpi");
        } catch (Exception e) {
        }
        return ninePatchDrawable;
    }

    private DraggableGridAdapter initAdapter() {
        final DraggableGridAdapter myAdapter = new DraggableGridAdapter(getDataProvider());

        // In delete mode every tile click is ignored. In view mode a real entry logs an event and
        // opens its URL in a web page if it has one; the add tile opens the editor.
        myAdapter.setOnItemClickListener(new DraggableGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                QuickEntryBean bean = myAdapter.getItem(position);
                if (bean != null) {
                    if (bean.getViewType() == DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                        if (!myAdapter.isCanDelete()) {
                            AnalysisUtil.eventTriggered("20000_00_06", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                            if (!TextUtils.isEmpty(bean.getOpenUrl())) {
                                AnalysisUtil.eventTriggeredStart(EventIdConstant.appendEventId("20000_02_03_", bean.getAppCode()), AnalysisUtil.EventType.EVENT_TYPE_VALUE, 256 | 32 | 2 | 1);
                                JumpParam jumpParam = new JumpParam(QuickEntryActivity.this, bean.getOpenUrl());
                                jumpParam.setSource(bean.getModuleName());
                                WebAppActivity.jumpToWebPage(jumpParam);
                            }
                        }
                    } else if (bean.getViewType() == DraggableGridAdapter.ItemType.ADD.value()) {
                        if (!myAdapter.isCanDelete())
                            goToEditQuickEntryActivity();
                    }
                }
            }
        });

        // Only real entries enter delete mode; long presses on the header or add tile do nothing
        // here.
        myAdapter.setOnItemLongClickListener(new DraggableGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                QuickEntryBean bean = myAdapter.getItem(position);
                if (bean != null && bean.getViewType() == DraggableGridAdapter.ItemType.REAL_DATA.value()) {
                    switchViewMode(true);
                    myAdapter.switchDeleteMode();
                }
            }
        });
        return myAdapter;
    }

    private QuickEntryDataProvider getDataProvider() {
        return new QuickEntryDataProvider();
    }

    private void goToEditQuickEntryActivity() {
        startActivity(new Intent(QuickEntryActivity.this, EditQuickEntryActivity.class));
    }

    /**
     * Changes the list in place. A null or empty list is left untouched, so an empty grid gets no
     * header or add tile and checkEmpty shows the empty layout. Example: [A, B] in view mode
     * becomes [header, A, B, add]; in delete mode, [header, A, B]. The header is skipped if the
     * list already holds an equal bean, as decided by QuickEntryBean.equals.
     */
    public static void dealData(List<QuickEntryBean> mDatas, boolean isDeleteMode) {
        if (ListUtil.isEmpty(mDatas))
            return;
        QuickEntryBean bean = new QuickEntryBean("", "", "", "", "", DraggableGridAdapter.ItemType.MY_OFTEN_USE_CATEGORY.value());
        if (!mDatas.contains(bean))
            mDatas.add(0, bean);
        if (!isDeleteMode) {
            mDatas.add(new QuickEntryBean("", "", "", "", "", DraggableGridAdapter.ItemType.ADD.value()));
        }
    }

    /**
     * Always rebuilds from the shared list, never from the adapter's current order. If the adapter
     * is null, the data is prepared but not shown, and the empty layout appears.
     */
    private void setGridData() {
        serverDatas.clear();
        serverDatas.addAll(MySoftDataManager.getInstance().getMyQuickEntry());
        if (adapter != null) {
            dealData(serverDatas, adapter.isCanDelete());
            adapter.setProviderData(serverDatas);
        }
        checkEmpty();
        MainPageSettingUtil.notifyMicroAppFragment();
    }

    /**
     * Both branches hide the loading view; an item count of zero means the shared list was empty,
     * so the empty layout with its add button is shown.
     */
    private void checkEmpty() {
        if (adapter != null && adapter.getItemCount() > 0) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * @param isDeleteMode true:可删除模式   false:查看模式
     */
    private void switchViewMode(boolean isDeleteMode) {
        // Dereferences adapter directly, so it must not be called after destoryGridConfig.
        this.adapter.setCanDelete(isDeleteMode);
        if (isDeleteMode)
            setRightTwoVisibility(View.VISIBLE);
        else
            setRightTwoVisibility(View.INVISIBLE);
    }


    @Override
    public void handleMessage(Message msg) {
        // GET success reads the new list from MySoftDataManager rather than from the message.
        // SET_QUICK_ENTRY_DATA_SUCCESS has no case, since the save handler already committed the
        // local list.
        switch (msg.what) {
            case GET_QUICK_ENTRY_DATA_SUCCESS:
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                setGridData();
                break;
            case GET_QUICK_ENTRY_DATA_FAIL:
                // On failure the current grid stays as it was; only a toast is shown.
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                ToastUtil.showToastDefault(R.string.often_use_get_data_exception);
                break;

            case SET_QUICK_ENTRY_DATA_FAIL:
                ToastUtil.showToastDefault(R.string.often_use_set_fail);
                break;
        }
    }


    @Override
    public void onBackPressedSupport() {
        // In delete mode, back leaves delete mode without saving and rebuilds from the shared
        // list, which this class rewrites only on save, so unsaved changes disappear and the add
        // tile returns.
        if (adapter != null && adapter.isCanDelete()) {
            switchViewMode(false);
            setGridData();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onPause() {
        // Ends any drag in progress before the activity leaves the foreground.
        if (dragDropManager != null) dragDropManager.cancelDrag();
        super.onPause();
    }

    /**
     * Releases the drag manager first, then detaches the animator and adapter from the
     * RecyclerView, then releases the wrapper chain; fields are nulled so the callbacks' null
     * checks see the teardown.
     */
    private void destoryGridConfig() {
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (dynamicGrid != null){
            dynamicGrid.setItemAnimator(null);
            dynamicGrid.setAdapter(null);
            dynamicGrid = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callHttpInterface.set(0);
        destoryGridConfig();
        // Unregistering stops change notifications from reaching this activity's handler and views
        // after destroy.
        if (null != dataObserver) {
            getContentResolver().unregisterContentObserver(dataObserver);
            dataObserver = null;
        }
    }
}
