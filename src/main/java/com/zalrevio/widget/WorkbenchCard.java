/*
 * Renders one workbench group as a vertical block: a header inflated once that shows the group
 * name, followed by a card row whose layout file is chosen from the bound WBBean's layoutType.
 * Calling setWbBean stores the bean and its item list, then invalidateCard sets the name, removes
 * any earlier card row and inflates a new one. Each image slot found at position i shows the
 * picture of the i-th CardBean. Tapping a slot passes that bean to WorkbenchJumpUtils, and casts
 * the context to Activity, so a non-Activity context throws ClassCastException at click time.
 */
package com.zalrevio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.workbench.entity.CardBean;
import com.zalrevio.mobileplatform.workbench.entity.CardType;
import com.zalrevio.mobileplatform.workbench.entity.WBBean;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.mobileplatform.workbench.util.WorkbenchJumpUtils;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class WorkbenchCard extends LinearLayout{



    /**
     * Image slots taken from the inflated card row; a layout looks up between one id (type THREE)
     * and five ids (the fallback layout).
     */
    private ImageView card1 = null;
    private ImageView card2 = null;
    private ImageView card3 = null;
    private ImageView card4 = null;
    private ImageView card5 = null;
    private Context context;
    private LinearLayout cardLayout;
    /**
     * Items from the bean's data; position i feeds slot card(i+1).
     */
    private ArrayList<CardBean> cardBeans;
    private View categoryLayout;
    private TextView categoryNameView;
    private WBBean wbBean;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Every constructor keeps the context for later inflation and builds the header before any
     * bean is set.
     */
    public WorkbenchCard(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public WorkbenchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public WorkbenchCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    public WorkbenchCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        initView();
    }

    public WBBean getWbBean(){
        return this.wbBean;
    }

    /**
     * The bean must not be null, because its data field is read before invalidateCard runs, and
     * data must be an ArrayList of CardBean or the cast fails.
     */
    public void setWbBean(WBBean wbBean){
        this.wbBean=wbBean;
        cardBeans = (ArrayList<CardBean>) wbBean.data;
        invalidateCard();
    }

    /**
     * The null checks let this run again without adding a second header; the top padding is 10 dp
     * converted to pixels.
     */
    private void initView(){
        if(this.layoutParams ==null) {
            this.layoutParams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.setOrientation(VERTICAL);
        this.setPadding(0,DensityUtils.dip2px(10),0,0);
        if(categoryLayout==null) {
            // Inflating with this view as root attaches the header as the first child and returns
            // this view itself, so later card rows sit below it and findViewById searches the
            // whole view.
            categoryLayout = LayoutInflater.from(this.context).inflate(R.layout.view_micro_app_grid_category, this);
        }
        if(categoryNameView==null) {
            categoryNameView = (TextView) categoryLayout.findViewById(R.id.name);
        }
    }

    /**
     * Does nothing until a bean is set; removing the previous row first keeps exactly one card row
     * attached across repeated calls.
     */
    public void invalidateCard(){
        if(wbBean!=null) {
            setCategoryName(wbBean.groupName);
            if(cardLayout!=null){
                this.removeView(cardLayout);
                cardLayout=null;
            }
            initCardLayout();
        }
    }

    private void initCardLayout(){
        // Any layoutType matching none of ONE to SIX falls through to the five-slot layout;
        // attachToRoot false lets params be set before addView.
        if(wbBean.layoutType==CardType.ONE.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_1, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2 = cardLayout.findViewById(R.id.card2);
            card3= cardLayout.findViewById(R.id.card3);
        }else if(wbBean.layoutType==CardType.TWO.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_2, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2 = cardLayout.findViewById(R.id.card2);
            card3= cardLayout.findViewById(R.id.card3);
        }else if(wbBean.layoutType==CardType.THREE.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_3, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
        }else if(wbBean.layoutType==CardType.FOUR.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_4, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2 = cardLayout.findViewById(R.id.card2);
        }else if(wbBean.layoutType==CardType.FIVE.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_5, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2 = cardLayout.findViewById(R.id.card2);
            card3= cardLayout.findViewById(R.id.card3);
        }else if(wbBean.layoutType==CardType.SIX.value()){
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_6, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2= cardLayout.findViewById(R.id.card2);
            card3= cardLayout.findViewById(R.id.card3);
            card4= cardLayout.findViewById(R.id.card4);
        }else{
            cardLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.view_card_layout_type_7, this,false);
            card1 = cardLayout.findViewById(R.id.card1);
            card2= cardLayout.findViewById(R.id.card2);
            card3= cardLayout.findViewById(R.id.card3);
            card4= cardLayout.findViewById(R.id.card4);
            card5= cardLayout.findViewById(R.id.card5);
        }
        // A positive heightRate scales the default card height: a 100 px dimen with rate 1.5 gives
        // a 150 px row with 16 dp margins and horizontal children; otherwise the row keeps the
        // params and orientation from its XML.
        if(wbBean!=null&&wbBean.heightRate>0){
            float height = context.getResources().getDimension(R.dimen.card_default_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height*wbBean.heightRate));
            params.leftMargin= DensityUtils.dip2px(16);
            params.topMargin=DensityUtils.dip2px(16);
            params.rightMargin=DensityUtils.dip2px(16);
            params.bottomMargin=DensityUtils.dip2px(16);
            cardLayout.setLayoutParams(params);
            cardLayout.setOrientation(HORIZONTAL);
        }
        addView(cardLayout);
        // Each slot has a fixed index, so card3 shows the third item whatever the layout; null
        // slots are skipped inside bindView.
        bindView(card1,0);
        bindView(card2,1);
        bindView(card3,2);
        bindView(card4,3);
        bindView(card5,4);
    }

    /**
     * Uses img_placeholder_8 for both placeholder arguments; the click listener looks up the bean
     * at tap time, so it reads whatever list is bound then, and passes null when no item exists.
     */
    private void bindView(ImageView card, int index){
        if (card!= null) {
            MyAppUtil.displayImageView(R.drawable.img_placeholder_8,
                    R.drawable.img_placeholder_8,
                    card,
                    getIndexIconUrl(index), 0.0f, false);
            card.setOnClickListener(v -> WorkbenchJumpUtils.INSTANCE.cardJumpPage((Activity) context,this.getIndexCardBean(index)));
        }
    }


    /**
     * Returns null when ListUtil reports the index out of bounds, e.g. a four-slot layout bound to
     * two items gets null for indexes 2 and 3.
     */
    private CardBean getIndexCardBean(int index){
        CardBean card = null;
        if (ListUtil.isNotOutOfBounds(this.cardBeans,index)) {
            card = cardBeans.get(index);
        }
        return card;
    }

    /**
     * Falls back to an empty URL when there is no item, though an item whose picUrl is null still
     * yields null.
     */
    private String getIndexIconUrl(int index) {
        String url = "";
        CardBean card = this.getIndexCardBean(index);
        if(card!=null) url = card.picUrl;
        return url;
    }

    /**
     * Returns img_placeholder_8 for every type and index; neither argument changes the result.
     */
    private int getDefaultBg(int type,final int index) {
        int defaultResId = R.drawable.img_placeholder_8;
        if(type==CardType.ONE.value()||type==CardType.TWO.value()||type==CardType.THREE.value()||type==CardType.FOUR.value()||type==CardType.FIVE.value()){

        }else{
            CardType.SIX.value();
        }

        return defaultResId;
    }
    /**
     * Skipped when the header has no name view.
     */
    public void setCategoryName(String name){
        if(categoryNameView!=null){
            categoryNameView.setText(name);
        }
    }
}
