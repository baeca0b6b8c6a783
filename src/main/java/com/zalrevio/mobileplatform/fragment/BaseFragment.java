package com.zalrevio.mobileplatform.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.zalrevio.widget.SoftHeadView;

import java.lang.ref.WeakReference;

/**
 * 主页各页签等Fragment的基类：消息处理Handler和标题栏
 */
public abstract class BaseFragment extends Fragment {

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

    private static class FragmentHandler extends Handler {

        private final WeakReference<BaseFragment> mFragment;

        FragmentHandler(BaseFragment fragment) {
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null || msg == null) {
                return;
            }
            fragment.handleMessage(msg);
        }
    }
}
