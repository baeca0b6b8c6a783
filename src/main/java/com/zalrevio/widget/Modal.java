/*
 * Shows a blocking dialog that pages through a list of modal entries, each with an image, title
 * and content, and offers one or two buttons. A button click reports the chosen index as JSON.
 * showModal replaces the dialog window's layout, then initContent fills the pager through
 * MyPagerAdapter and builds the page dots, and initBtn wires the buttons. The dialog, the dot
 * views and the lists are held as fields, so the page listener, the adapter and the button
 * handlers all read the same state. Every button closes the dialog before calling back.
 */
package com.zalrevio.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.fidolibrary.R;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

import org.apache.cordova.UIControl.UIControl;
import org.json.JSONException;
import org.json.JSONObject;

public class Modal {
    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<UIControl.ModalEntity> modals;
    private AlertDialog dialog;
    /**
     * One dot per page, or null when there are fewer than two pages, which is why the page
     * listener checks for null.
     */
    private ImageView[] imageViews;//点容器
    /**
     * Button labels. Exactly one label gives a single button; any other count uses the first two
     * labels on a pair of buttons.
     */
    private ArrayList<String> btnLabels;
    //处理按钮点击
    private ClickCallback clickCallback;

    /**
     * Receives the number of button labels and a result holding code 0, an empty message and
     * buttonIndex 0 or 1.
     */
    public interface ClickCallback {
        void click(int btnCount, JSONObject result);
    }

    public Modal(Activity context, ArrayList<UIControl.ModalEntity> modals, ArrayList<String> btnLabels, ClickCallback clickCallback) {
        this.context = context;
        this.modals = modals;
        this.btnLabels = btnLabels;
        this.clickCallback = clickCallback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns false without showing anything when the activity is null or finishing. Otherwise it
     * dismisses any dialog still showing from an earlier call, builds a new one and returns true.
     */
    public boolean showModal() {
        if (context == null || context.isFinishing()) {
            return false;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // show() comes before window.setContentView because the dialog sets up its window layout
        // when shown, and the custom view_modal layout then replaces it. Touches outside the
        // dialog do not cancel it.
        dialog = new AlertDialog.Builder(context, R.style.MyDialogStyle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        //关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局  
        Window window = dialog.getWindow();
        window.setContentView(com.zalrevio.weizhushou.R.layout.view_modal);
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM on its window. Clearing it lets the window
        // take input-method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initContent(dialog);
        initBtn(dialog);
        return true;
    }

    private void initContent(AlertDialog dialog) {
        WrapContentHeightViewPager pager = dialog.findViewById(com.zalrevio.common.R.id.pager);
        pager.setAdapter(new MyPagerAdapter());
        // The dots are built after the adapter is set. Dot 0 starts focused, matching the pager's
        // first page.
        initDot(dialog);
        //设置监听器
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Marks only the selected page's dot as focused. For example, with three pages and
                // page 1 selected, dots 0 and 2 get the blur image.
                if (imageViews != null) {
                    for (int j = 0; j < imageViews.length; j++) {
                        if (j == i) {
                            imageViews[j].setImageResource(com.zalrevio.weizhushou.R.drawable.bg_modal_dian_focus);
                        } else {
                            imageViews[j].setImageResource(com.zalrevio.weizhushou.R.drawable.bg_modal_dian_blur);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initDot(AlertDialog dialog) {
        LinearLayout dotRoot = dialog.findViewById(com.zalrevio.weizhushou.R.id.dotRoot);
        // Old dots are cleared on each call, so repeated showModal calls do not stack them. With
        // zero or one page, or a finishing activity, no dots are drawn and imageViews stays null.
        dotRoot.removeAllViews();
        imageViews = null;
        if (modals == null || modals.size() <= 1 || context == null || context.isFinishing()) {
            return;
        }
        imageViews = new ImageView[modals.size()];
        // All dots share this one params object: 8dp square with a 5dp margin on each side, so
        // neighbouring dots sit 10dp apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(8), DensityUtils.dip2px(8));
        layoutParams.rightMargin = DensityUtils.dip2px(5);
        layoutParams.leftMargin = DensityUtils.dip2px(5);
        for (int i = 0; i < modals.size(); i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setLayoutParams(layoutParams);
            if (i == 0) {
                imageViews[i].setImageResource(com.zalrevio.weizhushou.R.drawable.bg_modal_dian_focus);
            } else {
                imageViews[i].setImageResource(com.zalrevio.weizhushou.R.drawable.bg_modal_dian_blur);
            }
            //点到容器
            dotRoot.addView(imageViews[i]);
        }
    }

    private void initBtn(AlertDialog dialog) {
        View one_btn_group = dialog.findViewById(com.zalrevio.weizhushou.R.id.one_btn_group);
        TextView single_btn = dialog.findViewById(com.zalrevio.weizhushou.R.id.single_btn);
        View two_btn_group = dialog.findViewById(com.zalrevio.weizhushou.R.id.two_btn_group);
        TextView left_btn = dialog.findViewById(com.zalrevio.weizhushou.R.id.left_btn);
        TextView right_btn = dialog.findViewById(com.zalrevio.weizhushou.R.id.right_btn);
        //如果只有一个按钮
        if (btnLabels.size() == 1) {
            String btnLabel = btnLabels.get(0);
            one_btn_group.setVisibility(View.VISIBLE);
            two_btn_group.setVisibility(View.GONE);
            single_btn.setText(btnLabel);
            single_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog first, then reports. JSONObject.put only throws for a null
                    // key or a non-finite number, so the catch is there because JSONException is a
                    // checked exception.
                    dismiss();
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("buttonIndex", 0);
                        if (clickCallback != null) {
                            clickCallback.click(btnLabels.size(), result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            one_btn_group.setVisibility(View.GONE);
            two_btn_group.setVisibility(View.VISIBLE);
            left_btn.setText(btnLabels.get(0));
            left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("buttonIndex", 0);
                        if (clickCallback != null) {
                            clickCallback.click(btnLabels.size(), result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            right_btn.setText(btnLabels.get(1));
            right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 0);
                        result.put("message", "");
                        // The right button reports buttonIndex 1; the left and single buttons
                        // report 0. btnCount lets the receiver tell whether index 0 came from a
                        // single button or from the left one of a pair.
                        result.put("buttonIndex", 1);
                        if (clickCallback != null) {
                            clickCallback.click(btnLabels.size(), result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (!ListUtil.isEmpty(modals)) {
                return modals.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches the two.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container by hand below, as
            // PagerAdapter expects. destroyItem removes that same view.
            View view = inflater.inflate(com.zalrevio.weizhushou.R.layout.bg_modal_image, container, false);
            String imageUrl = "";
            String title = "";
            String content = "";
            //读取当前页的图片、标题和内容
            if (ListUtil.isNotOutOfBounds(modals, position)) {
                UIControl.ModalEntity modalEntity = modals.get(position);
                if (modalEntity != null) {
                    imageUrl = StringUtils.getNoneNullString(modalEntity.image);
                    title = StringUtils.getNoneNullString(modalEntity.title);
                    content = StringUtils.getNoneNullString(modalEntity.content);
                }
            }
            PorterShapeImageView imageView = view.findViewById(com.lxj.xpopup.R.id.image);
            if (imageView != null) {
                try {
                    displayImageView(com.zalrevio.weizhushou.R.drawable.img_placeholder_top_radius, com.zalrevio.weizhushou.R.drawable.img_placeholder_top_radius, imageView, imageUrl, false);
                } catch (OutOfMemoryError e) {

                }
            }
            //标题
            TextView tvTitle = view.findViewById(androidx.media.R.id.title);
            tvTitle.setText(title);
            //内容
            TextView tvContent = view.findViewById(com.lxj.xpopup.R.id.content);
            tvContent.setText(content);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void displayImageView(int imageResId, int emptyResId, ImageView imageView, String iconUrl, boolean isGray) {
        MyAppUtil.displayImageView(imageResId, emptyResId, imageView, iconUrl, 0, isGray);
    }
}
