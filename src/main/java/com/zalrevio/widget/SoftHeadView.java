/*
 * Builds a title bar by inflating R.layout.layout_head into this LinearLayout and keeping its
 * child views in fields. The rest of the class reaches those views through setters and getters: a
 * left area (back icon, label, round image, extra icon), a title, two right-hand buttons, a search
 * box, a divider and a status-bar view. The constructor runs initView, so every field is set
 * before any other method can be called. The title methods pair a text change with
 * setTitlePosition, which rewrites the title's RelativeLayout rules. For CENTER it also limits the
 * title's width after layout, using calViewPlaceW.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.pkmmte.view.CircularImageView;

public class SoftHeadView extends LinearLayout {
    private LinearLayout mRightOneLayout;
    private LinearLayout mRightTwoLayout;
    private View mHeadView;
    private LangTextView mTvTitle;
    private LangButton mRightOne;
    private LangButton mRightTwo;

    /**
     * ly holds the back button (btn_back) and is the anchor for a LEFT title; lyRight is only
     * measured, when the title is centered.
     */
    private LinearLayout ly, lyRight;
    private LangTextView tvLeftTwo;
    private CircularImageView leftCircularImg;
    private ImageView tvLeftThree;
    private ClearEdit mSearchEt;

    private View statusBarView;

    private View mDividerView;

    private RelativeLayout ralativelayout_header;

    //标题位置枚举
    public enum TitlePosition {
        LEFT, RIGHT, CENTER
    }

    public SoftHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        // Inflating with a null root means the XML layout_ attributes of the inflated root are not
        // applied; addView then gives it this LinearLayout's default layout params.
        mHeadView = LayoutInflater.from(context).inflate(R.layout.layout_head, null);
        addView(mHeadView);
        ralativelayout_header = mHeadView.findViewById(R.id.ralativelayout_header);

        mTvTitle = mHeadView.findViewById(com.zalrevio.common.R.id.tv_title);
        mRightOne = mHeadView.findViewById(R.id.im_right_one);
        mRightTwo = mHeadView.findViewById(R.id.im_right_two);

        mRightOneLayout = mHeadView.findViewById(R.id.layout_right_one);
        mRightTwoLayout = mHeadView.findViewById(R.id.layout_right_two);

        ly = mHeadView.findViewById(R.id.ly_left);
        lyRight = mHeadView.findViewById(R.id.ly_right);
        tvLeftTwo = mHeadView.findViewById(R.id.tv_left_two);
        leftCircularImg = mHeadView.findViewById(R.id.leftCircularImg);
        tvLeftThree = mHeadView.findViewById(R.id.tv_left_three);
        // The divider and search box are looked up on this view rather than on mHeadView; since
        // mHeadView is the only child, the search covers the same tree.
        mDividerView = findViewById(R.id.divider);

        mSearchEt = (ClearEdit) findViewById(R.id.et_search_ce);
        // Giving the inner EditText the id R.id.et_search lets other code find it by that id
        // directly.
        mSearchEt.getEditText().setId(R.id.et_search);

        //增加左右两侧按钮的可点击区域
        ViewUtil.enlargeClickRect(mRightOneLayout);
        ViewUtil.enlargeClickRect(mRightTwoLayout);

        statusBarView = mHeadView.findViewById(R.id.status_bar_view);
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public CircularImageView getLeftCircularImg() {
        return leftCircularImg;
    }

    public void setHeadViewColor(int layoutBackColor) {
        ralativelayout_header.setBackgroundColor(layoutBackColor);
    }

    /**
     * Takes a View visibility constant, as do the other visibility setters; with GONE, ly's width
     * is left out of the centered title's limit on the next CENTER call, while INVISIBLE still
     * counts.
     */
    public void setLeftLayoutVisibility(int VisibilityEnum) {
        ly.setVisibility(VisibilityEnum);
    }

    /**
     * 设置左布局背景
     *
     * @param drawable
     */
    public void setLeftLayoutBackground(Drawable drawable) {
        ViewUtil.setBackground(ly, drawable);
    }

    /**
     * 设置右侧最右边按钮的背景
     *
     * @param drawable
     */
    public void setRightTwoLayoutBackground(Drawable drawable) {
        ViewUtil.setBackground(mRightTwoLayout, drawable);
    }

    /**
     * 设置右侧第一个按钮的背景
     *
     * @param drawable
     */
    public void setRightOneLayoutBackground(Drawable drawable) {
        ViewUtil.setBackground(mRightOneLayout, drawable);
    }


    public void setSearchEditVisibility(int visibilityEnum) {
        mSearchEt.setVisibility(visibilityEnum);
    }

    //设置返回图标
    public void setLeftImage(Drawable drawable) {
        //返回图标
        ViewUtil.setBackground(ly.findViewById(R.id.btn_back), drawable);
    }

    public void setLeftImgVisibility(int visibilityEnum) {
        // btn_back is looked up inside ly on each call rather than kept in a field.
        ly.findViewById(R.id.btn_back).setVisibility(visibilityEnum);
    }

    public void setLeftImgLayoutParams(LinearLayout.LayoutParams layoutParams) {
        ly.findViewById(R.id.btn_back).setLayoutParams(layoutParams);
    }

    public LinearLayout.LayoutParams getLeftImgLayoutParams() {
        // The cast needs btn_back's params to be LinearLayout.LayoutParams; any other params type
        // throws ClassCastException.
        return (LinearLayout.LayoutParams) ly.findViewById(R.id.btn_back).getLayoutParams();
    }

    //设置返回图标旁边的字体颜色
    public void setLeftLableColor(int colorId) {
        // The argument goes straight to setTextColor, so it must be a resolved color value, not a
        // resource id.
        TextView txLable = ly.findViewById(R.id.tv_left_two);
        txLable.setTextColor(colorId);
        tvLeftTwo.setTextColor(colorId);
    }


    //设置返回图标旁边的字体内容
    public void setLeftLableText(int resourceText) {
        tvLeftTwo.setTextById(resourceText);
    }

    public void setLeftLableText(String text) {
        tvLeftTwo.setTextWithString(text);
    }

    public String getLeftLableText() {
        String ss = "";
        // Returns "" if reading the label text throws; the exception is discarded.
        try {
            ss = tvLeftTwo.getText().toString();
        } catch (Exception e) {
        }
        return ss;
    }

    //设置返回图标旁边的字体尺寸
    public void setLeftLableTextSize(float size) {
        tvLeftTwo.setTextSize(size);
    }

    public void setLeftLableLayoutParams(LinearLayout.LayoutParams layoutParams) {
        tvLeftTwo.setLayoutParams(layoutParams);
    }

    public void setDividerVisibility(int visibilityEnum) {
        mDividerView.setVisibility(visibilityEnum);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        ly.setOnClickListener(listener);
    }

    /**
     * enableClick is unboxed, so passing a null Boolean throws NullPointerException.
     */
    public void setLeftEnableClick(Boolean enableClick) {
        ly.setClickable(enableClick);
        ly.setEnabled(enableClick);
    }

    public void setLeftLabelVisibility(int visibilityEnum) {
        tvLeftTwo.setVisibility(visibilityEnum);
    }

    public void setLeftTwoOnClickListener(OnClickListener listener) {
        tvLeftTwo.setOnClickListener(listener);
    }

    public void setRightOneVisibility(int enumValue) {
        mRightOneLayout.setVisibility(enumValue);
    }

    public void setRightOneTextColor(int id) {
        mRightOne.setTextColor(id);
    }

    public void setRightOneEnable(boolean enable) {
        // Enables the layout that receives clicks through setRightOneLayoutClickListener, not the
        // button itself.
        mRightOneLayout.setEnabled(enable);
    }

    @SuppressWarnings("deprecation")
    public void setRightOneBackground(int id) {
        // 0 means no background and clears the drawable; any other value is used as a drawable
        // resource id.
        if (id == 0) {
            mRightOne.setBackgroundDrawable(null);
        } else {
            mRightOne.setBackgroundResource(id);
        }
    }

    public void setRightOneLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mRightOne.setLayoutParams(layoutParams);
    }


    public void setRightOneLayoutClickListener(OnClickListener listener) {
        // Making the button non-clickable lets touches on it reach mRightOneLayout, whose listener
        // then handles them.
        mRightOne.setClickable(false);
        mRightOneLayout.setOnClickListener(listener);
    }

    public void setRightOneContent(int resourceText) {
        mRightOne.setTextById(resourceText);
    }

    public void setRightOneContent(String text) {
        mRightOne.setTextWithString(text);
    }

    public void setRightTwoVisibility(int enumValue) {
        mRightTwoLayout.setVisibility(enumValue);
    }

    public void setRightTwoBackground(int id) {
        // The text is cleared first so an icon background does not show under text left by
        // setRightTwoContent; together, the two setters switch the button between icon mode and
        // text mode.
        mRightTwo.setText(R.string.empty_text);
        // Unlike setRightOneBackground, any id of zero or below clears the drawable.
        if (id <= 0) {
            mRightTwo.setBackgroundDrawable(null);
        } else {
            mRightTwo.setBackgroundResource(id);
        }
    }

    public void setRightTwoLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mRightTwo.setLayoutParams(layoutParams);
    }

    public void setRightTwoContent(int resourceText) {
        // Removes any icon set by setRightTwoBackground before the text is shown.
        mRightTwo.setBackgroundDrawable(null);
        mRightTwo.setTextById(resourceText);
    }

    public void setRightTwoContent(String text) {
        mRightTwo.setBackgroundDrawable(null);
        mRightTwo.setTextWithString(text);
    }

    public String getRightTwoContent() {
        // Reads the button's current text, which is the empty_text string after
        // setRightTwoBackground has run.
        return mRightTwo.getText().toString();
    }

    public void setRightTwoTextColor(int id) {
        mRightTwo.setTextColor(id);
    }

    public void setRightTwoEnable(boolean enable) {
        // Only the button is enabled or disabled here; clicks registered through
        // setRightTwoLayoutClickListener go to mRightTwoLayout, which setRightTwoLayoutEnable
        // controls.
        mRightTwo.setEnabled(enable);
    }

    public void setRightTwoLayoutClickListener(OnClickListener listener) {
        // As with the first button, touches fall through to mRightTwoLayout's listener.
        mRightTwo.setClickable(false);
        mRightTwoLayout.setOnClickListener(listener);
    }

    public Button getRightTwo() {
        return mRightTwo;
    }

    public LinearLayout getRightTwoLayout() {
        return mRightTwoLayout;
    }

    public void setRightTwoLayoutEnable(boolean enable) {
        mRightTwoLayout.setEnabled(enable);
    }

    public void setTitleSize(int size) {
        mTvTitle.setTextSize(size);
    }

    public void setTitleTypeface(Typeface typeface) {
        mTvTitle.setTypeface(typeface);
    }

    public void setTitleLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        mTvTitle.setLayoutParams(layoutParams);
    }

    public RelativeLayout.LayoutParams getTitleLayoutParams() {
        // The cast relies on the title sitting in a RelativeLayout; setTitlePosition edits these
        // params in place.
        return (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
    }

    /**
     * 设置标题文字
     *
     * @param position   标题位置
     * @param titleResId
     */
    public void setTitle(TitlePosition position, int titleResId) {
        // Delegates with a left margin of 0, which only has an effect for TitlePosition.LEFT.
        setTitle(position, 0, titleResId);
    }

    /**
     * 设置标题文字
     *
     * @param position
     * @param title
     */
    public void setTitle(TitlePosition position, String title) {
        setTitle(position, 0, title);
    }

    /**
     * 设置标题文字
     *
     * @param position   标题位置
     * @param leftMargin 左边距
     * @param titleResId
     */
    public void setTitle(TitlePosition position, int leftMargin, int titleResId) {
        mTvTitle.setTextById(titleResId);
        setTitlePosition(position, leftMargin);
    }

    /**
     * 设置标题文字
     *
     * @param position
     * @param leftMargin
     * @param title
     */
    public void setTitle(TitlePosition position, int leftMargin, String title) {
        mTvTitle.setTextWithString(title);
        setTitlePosition(position, leftMargin);
    }

    /**
     * 获取标题文字
     *
     * @return
     */
    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    /**
     * 获取标题控件
     *
     * @return
     */
    public TextView getTitleView() {
        return mTvTitle;
    }

    /**
     * 设置标题位置
     *
     * @param position
     * @param leftMargin
     */
    private void setTitlePosition(TitlePosition position, int leftMargin) {
        // RIGHT matches neither branch, so for it only the title text changes, and the existing
        // rules and margin stay.
        if (position == TitlePosition.LEFT) {
            RelativeLayout.LayoutParams params = getTitleLayoutParams();
            params.leftMargin = leftMargin;
            // Dropping CENTER_HORIZONTAL and adding RIGHT_OF ly_left places the title just right
            // of the left area, offset by leftMargin.
            removeRule(params, RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ly_left);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Setting the edited params again makes the title request a new layout with the new
            // rules.
            mTvTitle.setLayoutParams(params);
        } else if (position == TitlePosition.CENTER) {
            RelativeLayout.LayoutParams params = getTitleLayoutParams();
            // RIGHT_OF is removed so the title is centered across the whole bar; a leftMargin left
            // by an earlier LEFT call stays in the params.
            removeRule(params, RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mTvTitle.setLayoutParams(params);
            // The width limit is posted so it runs after layout, when getWidth() on the side views
            // returns laid-out sizes rather than 0.
            mHeadView.post(() -> {
                int leftWR = calViewPlaceW(ly) + calViewPlaceW(leftCircularImg) + calViewPlaceW(tvLeftThree);
                int rightWR = calViewPlaceW(lyRight);
                // Doubling the wider side reserves that width on both sides of a centered title.
                // For example, left 120px and right 80px give adjustMaxW 240, and on a 1080px
                // screen maxWidth is 840px.
                int adjustMaxW = Math.max(leftWR, rightWR) * 2;
                // In portrait the width comes from DensityUtils.screenWidth; in any other
                // orientation DensityUtils.screenHeight is used.
                int screenWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                        DensityUtils.screenWidth : DensityUtils.screenHeight;
                int maxWidth = screenWidth - adjustMaxW;
                // This max width stays on the title if it is later moved to LEFT, since that
                // branch does not reset it.
                mTvTitle.setMaxWidth(maxWidth);
            });
        }
    }

    /**
     * 计算左右view占用的宽度
     *
     * @param view
     */
    private int calViewPlaceW(View view) {
        int width = 0;
        // Null or GONE views take no space; an INVISIBLE view still counts its full width.
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Margins are counted only for RelativeLayout params. A 100px view with 10px margins on
        // each side gives 120 there, but just 100 under any other params type.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
            width += layoutParams1.leftMargin;
            width += layoutParams1.rightMargin;
        }
        width += view.getWidth();
        return width;
    }

    /**
     * 移除规则
     *
     * @param lp
     * @param verb
     */
    private void removeRule(RelativeLayout.LayoutParams lp, int verb) {
        // RelativeLayout.LayoutParams.removeRule needs API level 17 or newer.
        lp.removeRule(verb);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setTitleVisibility(int visibilityEnum) {
        mTvTitle.setVisibility(visibilityEnum);
    }

    public Button getRightOneBtn() {
        return mRightOne;
    }

    public void setHeadBackground(int resId) {
        // The int goes to setBackgroundColor, so it is a color value; setHeadBackgroundResource
        // takes a resource id. Both change mHeadView, while setHeadViewColor changes only the
        // inner ralativelayout_header.
        mHeadView.setBackgroundColor(resId);
    }

    public void setHeadBackgroundResource(int resId) {
        mHeadView.setBackgroundResource(resId);
    }

    public ClearEdit getClearEdit() {
        return mSearchEt;
    }

    public void setLeftThreeVisibility(int vis) {
        tvLeftThree.setVisibility(vis);
    }

    public ImageView getLeftThree() {
        return tvLeftThree;
    }

    public LinearLayout getLeftLayout() {
        return ly;
    }

    public void setLeftThreeClick(OnClickListener l) {
        tvLeftThree.setOnClickListener(l);
    }
}
