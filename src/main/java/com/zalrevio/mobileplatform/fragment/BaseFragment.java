/*
 * Abstract base for fragments that receive Handler messages on the main thread and drive a
 * SoftHeadView title bar. The handler holds the fragment weakly and forwards each message to the
 * subclass's handleMessage, dropping it once the fragment is collected or detached. The title-bar
 * helpers all call straight into mHeadView, so the subclass must assign it before any of them
 * runs, or a NullPointerException follows. hideProgressDialog forwards to the host only when the
 * host is a SoftBaseActivity.
 */
package com.zalrevio.mobileplatform.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.widget.SoftHeadView;

import java.lang.ref.WeakReference;

/**
 * 主页各页签等Fragment的基类：消息处理Handler和标题栏
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Computed from the runtime class, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Created with the fragment, so it can already be handed on in field initializers. Messages
     * reach handleMessage on the main thread while the fragment is attached.
     */
    protected Handler mHandler = new FragmentHandler(this);

    protected SoftHeadView mHeadView;

    public Handler getHandler() {
        return mHandler;
    }

    public abstract void handleMessage(Message msg);

    /**
     * 页签被选中时调用
     */
    public void onFragmentSelected() {
    }

    public void hideProgressDialog() {
        // Does nothing when the fragment is detached (getActivity() is null) or hosted by another
        // activity type.
        if (getActivity() instanceof SoftBaseActivity) {
            ((SoftBaseActivity) getActivity()).hideProgressDialog();
        }
    }

    // The title bar methods below act on mHeadView, which the subclass finds in its own layout.

    public void visibleHeadView() {
        mHeadView.setVisibility(View.VISIBLE);
    }

    public void goneHeadView() {
        mHeadView.setVisibility(View.GONE);
    }

    public void setHeadViewColor(int color) {
        mHeadView.setHeadViewColor(color);
    }

    public void setTitleColor(int color) {
        mHeadView.setTitleColor(color);
    }

    public void setLeftLayoutVisibility(int visibility) {
        mHeadView.setLeftLayoutVisibility(visibility);
    }

    public void setRightOneVisibility(int visibility) {
        mHeadView.setRightOneVisibility(visibility);
    }

    public void setRightOneBackground(int resid) {
        mHeadView.setRightOneBackground(resid);
    }

    public void setRightOneLayoutBackground(Drawable d) {
        mHeadView.setRightOneLayoutBackground(d);
    }

    public void setRightOneLayoutClickListener(View.OnClickListener l) {
        mHeadView.setRightOneLayoutClickListener(l);
    }

    public void setRightTwoVisibility(int visibility) {
        mHeadView.setRightTwoVisibility(visibility);
    }

    public void setRightTwoBackground(int resid) {
        mHeadView.setRightTwoBackground(resid);
    }

    public void setRightTwoLayoutBackground(Drawable d) {
        mHeadView.setRightTwoLayoutBackground(d);
    }

    public void setRightTwoLayoutParams(LinearLayout.LayoutParams lp) {
        mHeadView.setRightTwoLayoutParams(lp);
    }

    public void setRightTwoLayoutClickListener(View.OnClickListener l) {
        mHeadView.setRightTwoLayoutClickListener(l);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the WeakReference lets the
     * fragment be collected while messages are still queued.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<BaseFragment> mFragment;

        FragmentHandler(BaseFragment fragment) {
            // Bound to the main looper, so messages are handled on the UI thread whichever thread
            // sends them.
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mFragment.get();
            // A fragment whose getActivity() is null is not attached, so its message is discarded
            // rather than passed to code that may touch views.
            if (fragment == null || fragment.getActivity() == null || msg == null) {
                return;
            }
            fragment.handleMessage(msg);
        }
    }
}
