// Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry serves: a ViewPager2 of
// pages from a BaseBannerAdapter that turns to the next page every few seconds, starting over after
// the last, while its lifecycle is resumed (or, with none set, while it is attached).
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout implements DefaultLifecycleObserver {

    private static final long INTERVAL = 3000;

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    /** Shows the pages of [data] and starts turning them. */
    public void create(List<? extends T> data) {
        if (adapter == null) throw new NullPointerException("setAdapter must come before create");
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        startLoop();
    }

    /** Replaces the pages with [data], back at the first. */
    public void refreshData(List<? extends T> data) {
        if (adapter == null) return;
        adapter.setData(data);
        viewPager.setCurrentItem(0, false);
        startLoop();
    }

    private void startLoop() {
        stopLoop();
        playing = true;
        postDelayed(nextPage, INTERVAL);
    }

    private void stopLoop() {
        playing = false;
        removeCallbacks(nextPage);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (adapter != null) startLoop();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stopLoop();
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) postDelayed(nextPage, INTERVAL);
    }
}
