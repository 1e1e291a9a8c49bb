package base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import action.ClickBindable;
import callback.OnHttpListener;
import toast.ToastUtils;

/**
 * The base of every page: inflates its layout, listens to a title bar in it, then runs
 * {@link #initView()} and {@link #initData()}; a lazy page runs initData when first resumed,
 * that is when first shown. It binds clicks to {@link #onClick(View)} and hosts the page's
 * requests.
 */
public abstract class BaseListFragment<A extends BaseActivity> extends Fragment
        implements ClickBindable, OnTitleBarListener, OnHttpListener {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private A attachActivity;
    private TitleBar titleBar;
    private boolean dataLoaded;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean isLazyLoad() {
        return false;
    }

    /** A page that owns the status bar styles it whenever it is shown. */
    protected boolean isStatusBarEnabled() {
        return false;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachActivity = null;
    }

    public A getAttachActivity() {
        return attachActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = BaseActivity.findTitleBar(view);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
            titleBar.setVisibility(isTitleBarVisible() ? View.VISIBLE : View.GONE);
        }
        dataLoaded = false;
        initView();
        if (!isLazyLoad()) {
            dataLoaded = true;
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            initData();
        }
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    @Override
    public <V extends View> V findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /** The string argument under the key. */
    public String getString(String key) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(key);
    }

    /** Titles the page's title bar, or the activity when the page has none. */
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        } else if (attachActivity != null) {
            attachActivity.setTitle(title);
        }
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /** Runs on the main thread after the delay, unless this page is destroyed first. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    @Override
    public void onHttpFail(Exception e) {
        ToastUtils.show(e == null ? null : e.getMessage());
    }

    @Override
    public void onDestroy() {
        HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }
}
