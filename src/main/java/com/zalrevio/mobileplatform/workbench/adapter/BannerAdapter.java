/*
 * Feeds a ViewPager with one image page per BannerBean in the list given to the constructor.
 * instantiateItem inflates a page and loads the bean's picUrl into it through MyAppUtil. It also
 * sets a tap handler that first logs an analytics event carrying the bean's open URL and then, if
 * that URL is non-empty, opens it in WebAppActivity with the bean's share type. Each page's key is
 * the page view itself, so isViewFromObject and destroyItem work on that same view.
 */
package com.zalrevio.mobileplatform.workbench.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.entity.BannerBean;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter {
    /**
     * A tap casts this context to Activity, so it is expected to be an Activity.
     */
    private Context context;
    /**
     * Held by reference and read again on each getCount call, so edits to the caller's list show
     * once the pager is notified of them.
     */
    ArrayList<BannerBean> data;

    public BannerAdapter(Context context, ArrayList<BannerBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Reports zero pages whenever ListUtil.isEmpty holds for the list, otherwise one page per
        // bean.
        if (ListUtil.isEmpty(data)){
            return 0;
        }
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches because instantiateItem returns the inflated root view as the page key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the page only joins the container through the
        // explicit addView below.
        View root = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_workbench_banner_item,
                container, false);
        ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
        if (ListUtil.isNotOutOfBounds(data, position)){
            BannerBean bean = data.get(position);
            if(bean != null && imageView != null){
                MyAppUtil.displayImageView(R.drawable.img_placeholder_8, R.drawable.img_placeholder_8,
                        imageView, bean.picUrl, 0, false);
                // The lambda captures this page's bean, so each page logs and opens its own URL.
                imageView.setOnClickListener(view -> {
                    // The event is sent on every tap, even when there is no URL to open
                    // afterwards.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("open_url", StringUtils.getNoneNullString(bean.openUrl));
                        AnalysisUtil.eventTriggered("20000_02_05",
                                AnalysisUtil.EventType.EVENT_TYPE_COUNT, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With an empty or null URL the tap ends after logging and nothing opens.
                    if(!TextUtils.isEmpty(bean.openUrl)){
                        JumpParam jumpParam = new JumpParam((Activity) context, bean.openUrl);
                        jumpParam.setShareType(bean.shareType);
                        WebAppActivity.jumpToWebPage(jumpParam);
                    }
                });
                container.addView(root);
            }
        }
        return root;
    }
}
