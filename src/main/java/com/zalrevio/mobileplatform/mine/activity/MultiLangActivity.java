/*
 * Shows a two-row language picker and, on save, switches the app language and restarts into
 * MainActivity. initData builds the LangItem rows from the stored "__language__" preference,
 * falling back to the current app locale, and initView then binds them through MultiLangAdapter.
 * Row taps move the single ticked flag and record the pick in selectLang. The header save button
 * compares selectLang with the stored language and calls MultiLangUtil only when they differ;
 * otherwise it just finishes.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.mobileplatform.mine.entity.LangItem;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class MultiLangActivity extends SoftBaseActivity {

    private RecyclerView recyclerView;
    private MultiLangAdapter multiLangAdapter;
    /**
     * Rows in display order, Chinese at 0 and English at 1; exactly one has select set once
     * initData has run.
     */
    private ArrayList<LangItem> multiLang;
    /**
     * Stays null until the user taps a row that is not ticked, so tapping the already ticked row
     * and saving just closes the screen.
     */
    private LangItem selectLang;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_multi_lang);
        // initData must come first so multiLang exists before the adapter is attached and asked
        // for getItemCount.
        initData();
        initView();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void initData(){
        multiLang = new ArrayList<>();
        String language = (String) SpfUtil.getValue("__language__","");
        // An empty stored language follows the applied locale, so English starts ticked under an
        // English system and Chinese under any other.
        if(TextUtils.isEmpty(language)) {
            language = MultiLangUtil.getCurrentAppLocale().getLanguage();
        }
        // The two flags are complements, so exactly one row starts ticked: any language code other
        // than the English value, for example "fr", ticks Chinese.
        multiLang.add(new LangItem(R.string.simplified_chinese, MultiLangUtil.ENUM_LANGUAGE.CHINESE,
                !MultiLangUtil.ENUM_LANGUAGE.ENGLISH.value().equals(language)));
        multiLang.add(new LangItem(R.string.english, MultiLangUtil.ENUM_LANGUAGE.ENGLISH,
                MultiLangUtil.ENUM_LANGUAGE.ENGLISH.value().equals(language)));
    }

    private void initView(){
        initHeadView();
        recyclerView = findViewById(com.zalrevio.common.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        multiLangAdapter = new MultiLangAdapter();
        recyclerView.setAdapter(multiLangAdapter);
    }

    private void initHeadView(){
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.multi_lang);
        setLeftEnableClick(true);

        setRightTwoEnable(true);
        setRightOneVisibility(View.GONE);
        setRightTwoVisibility(View.VISIBLE);
        // The save label is 20dp tall with a 12dp right margin, both converted to pixels by
        // DensityUtils.dip2px.
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(20));
        Params.rightMargin = DensityUtils.dip2px(12);
        setRightTwoLayoutParams(Params);
        setRightTwoContent(R.string.save);
        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback here is the Chinese value, so with nothing stored, picking Chinese
                // counts as unchanged and the screen simply closes.
                String myLanguage = (String)SpfUtil.getValue("__language__",
                        MultiLangUtil.ENUM_LANGUAGE.CHINESE.value());
                // Example: stored English, user taps Chinese, so selectLang is Chinese, the values
                // differ, and setSelectLang is followed by appRestart into MainActivity.
                if (selectLang != null && !selectLang.language.value().equals(myLanguage)){
                    MultiLangUtil.setSelectLang(selectLang.language);
                    MultiLangUtil.appRestart(MultiLangActivity.this,MainActivity.class);
                }else {
                    finish();
                }
            }
        });

    }

    class MultiLangAdapter extends RecyclerView.Adapter<MultiLangHolder>{

        @Override
        public MultiLangHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_multi_lang_item,parent,false);
            return new MultiLangHolder(view);
        }

        @Override
        public void onBindViewHolder(final MultiLangHolder holder, int position) {
            // Skips binding when the holder is null or the position falls outside multiLang.
            if (holder == null || !ListUtil.isNotOutOfBounds(multiLang, position))
                return;
            // Only the first row shows a top divider, so the list gets a single line above it.
            if (position == 0){
                holder.top_divider.setVisibility(View.VISIBLE);
            } else {
                holder.top_divider.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams relativeLayout =  (RelativeLayout.LayoutParams)
                    holder.bottom_divider.getLayoutParams();
            // The last row's bottom divider spans the full width, while the others are inset 10dp
            // on each side. Both branches set the margins because a recycled holder keeps the
            // margins of its previous row.
            if (position == multiLang.size() - 1){
                relativeLayout.leftMargin = 0;
                relativeLayout.rightMargin = 0;
            } else {
                relativeLayout.leftMargin = DensityUtils.dip2px(10);
                relativeLayout.rightMargin = DensityUtils.dip2px(10);
            }
            holder.bottom_divider.setLayoutParams(relativeLayout);

            final LangItem langItem = multiLang.get(position);
            if (langItem != null){
                holder.label.setText(langItem.label);
                // Both drawables are set explicitly so a recycled holder never keeps the previous
                // row's tick.
                if (langItem.select){
                    holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
                } else {
                    holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already ticked changes nothing and leaves selectLang
                    // as it was.
                    if (!langItem.select){
                        for (LangItem temp : multiLang){
                            // Rows are matched by their label resource id, an int compared with
                            // ==. Each row has a distinct label, so this ticks the tapped row and
                            // clears the other.
                            if (temp.label == langItem.label){
                                temp.select = true;
                                selectLang = temp;
                            } else {
                                temp.select = false;
                            }
                        }
                        // Rebinds every row so both the old and the new tick redraw.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return multiLang.size();
        }
    }

    /**
     * Caches the label, the tick view and both dividers from view_multi_lang_item so binding needs
     * no lookups.
     */
    class MultiLangHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public TextView select;
        public View top_divider;
        public View bottom_divider;


        public MultiLangHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            select = itemView.findViewById(R.id.select);
            top_divider = itemView.findViewById(R.id.top_divider);
            bottom_divider = itemView.findViewById(R.id.bottom_divider);
        }
    }

}
