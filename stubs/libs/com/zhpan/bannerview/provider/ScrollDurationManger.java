/*
 * Stand-in for the banner library's ScrollDurationManger (com.zhpan.bannerview, not served): a
 * layout manager for a ViewPager2's RecyclerView, in the orientation of the one it replaces, whose
 * smooth scrolls to a page take the given time.
 */
package com.zhpan.bannerview.provider;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class ScrollDurationManger extends LinearLayoutManager {

    private final int duration;

    public ScrollDurationManger(ViewPager2 viewPager, int duration, LinearLayoutManager layoutManager) {
        super(viewPager.getContext(), layoutManager.getOrientation(), false);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return duration;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
