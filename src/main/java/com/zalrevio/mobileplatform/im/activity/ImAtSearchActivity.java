/*
 * Filters the member rows handed over by ImAtActivity as the user types, and returns the tapped
 * member's IM id under "imUserId". Each text change runs search on a cached pool. The run matches
 * person rows against the keyword, stores the result in viewData and posts REFRESH_UI, whose
 * handler gives the list to the adapter and shows or hides the empty view. The keyboard opens
 * shortly after the screen starts, and the IME search key only closes it because results already
 * follow each keystroke.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.im.adapter.ImAtAdapter;
import com.zalrevio.mobileplatform.im.entity.ImAtBean;
import com.zalrevio.mobileplatform.im.entity.ImAtType;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.ClearEdit;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImAtSearchActivity extends SoftBaseActivity {

    private static final int REFRESH_UI = 1;
    private ClearEdit searchEditText;
    /**
     * Rows received under "join", including non-person rows that the search skips. Pool threads
     * only read this list.
     */
    private ArrayList<ImAtBean> searchData;
    /**
     * volatile because a pool thread replaces it and the UI thread reads it in handleMessage.
     */
    private volatile ArrayList<ImAtBean> viewData; //搜索结果
    private RecyclerView recyclerView;
    private ImAtAdapter adapter;
    private ExecutorService executorService;
    private View emptyView;
    /**
     * Start time of the newest search run. It is read and written only under the activity's lock.
     */
    private long lastSearchTime = -1L; //最后一次搜索的时间戳


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == REFRESH_UI) {
            if (adapter != null) {
                adapter.setData(viewData);
            }
            // The empty view appears only for a non-blank query with no hits. A blank box shows an
            // empty list without the empty view.
            if (!StringUtils.isNull(searchEditText.getText().trim()) && viewData != null && viewData.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_im_at_search);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            searchData = intent.getParcelableArrayListExtra("join");
        }
        viewData = new ArrayList<>();
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * Every text change starts a run on a cached pool, so runs can overlap. Each builds its own
     * list, and only the latest one becomes viewData.
     */
    private void search(final String keyWord) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                // Stamped after the progress dialog is shown and stored under the lock, so a later
                // run can mark this one as stale.
                long currentSearchTime = System.currentTimeMillis();
                synchronized (ImAtSearchActivity.this) {
                    lastSearchTime = currentSearchTime;
                }
                ArrayList<ImAtBean> result = new ArrayList<>();
                for (int i = 0; i < searchData.size(); i++) {
                    ImAtBean imAtBean = searchData.get(i);
                    if (imAtBean == null || imAtBean.getType() != ImAtType.PERSON.value()) {
                        continue;
                    }
                    // An empty keyword matches nothing, so clearing the box empties the list.
                    // Otherwise a case-insensitive substring match on name, full pinyin or jianPin
                    // is enough; e.g. "LI" matches a full pinyin containing "li".
                    if (!TextUtils.isEmpty(keyWord)
                            && (imAtBean.getName().toLowerCase(Locale.US).contains(keyWord.toLowerCase(Locale.US))
                            || imAtBean.getFullPinYin().toLowerCase(Locale.US).contains(keyWord.toLowerCase(Locale.US))
                            || imAtBean.getJianPin().toLowerCase(Locale.US).contains(keyWord.toLowerCase(Locale.US)))) {
                        result.add(imAtBean);
                    }
                }
                hideProgressDialog();
                synchronized (ImAtSearchActivity.this) {
                    // Two runs stamped in the same millisecond both pass this check, and the one
                    // that finishes last is shown.
                    if(lastSearchTime > currentSearchTime) {
                        return;
                    }
                    viewData = result;
                }
                mHandler.sendEmptyMessage(REFRESH_UI);
            }
        });
    }

    private void initView() {
        getHeadView().setSearchEditVisibility(View.VISIBLE);
        searchEditText = getHeadView().getClearEdit();
        searchEditText.setRightIconMode(ClearEdit.RightIconMode.CLEAR.value);
        searchEditText.setEtFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override

            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so typing only spaces searches with an empty keyword.
                search(editable.toString().trim());
            }
        });
        emptyView = findViewById(R.id.layout_empty);
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        adapter = new ImAtAdapter(this);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        searchEditText.requestEtFocus();
        // The keyboard is requested 500 ms after the field is given focus.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtil.showSoftInput(ImAtSearchActivity.this);
            }
        }, 500);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search already runs on each change, so the search key only hides the keyboard
                // and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftKeyboardUtil.hideSoftKeyboard(ImAtSearchActivity.this);
                    return true;
                }
                return false;
            }
        });
    }

    private ImAtAdapter.BindViewListener bindViewListener = new ImAtAdapter.BindViewListener() {
        @Override
        public void bindView(ImAtAdapter.Holder holder, int position, final ImAtBean imAtBean) {
            if (holder == null || imAtBean == null) {
                return;
            }
            if (imAtBean.getType() == ImAtType.PERSON.value()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // Only the final row gets a full-width divider, and the other rows are indented by
                // 57dp.
                if (position == adapter.getItemCount() - 1) {
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = DensityUtils.dip2px(57);
                }
                holder.divider.setLayoutParams(params);
                if (!TextUtils.isEmpty(imAtBean.getAvatar())) {
                    MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.avatar, imAtBean.getAvatar(), 0, false);
                } else {
                    if (!TextUtils.isEmpty(imAtBean.getName())) {
                        holder.avatar.setImageResource(R.drawable.avatar_default);
                        ViewUtil.setBackground(holder.avatar, DrawableUtil.getDefaultIconDrawable(imAtBean.getFullPinYin()));
                    } else {
                        holder.avatar.setImageResource(R.drawable.avatar_error);
                    }
                }
                holder.name.setText(imAtBean.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ImAtActivity forwards this extra as its own result.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("imUserId", imAtBean.getImUserId()));
                        finish();
                    }
                });
            }
        }
    };

}
