/*
 * Swaps a ViewPager2's layout manager, by reflection, for a ScrollDurationManger built around the
 * original manager and the given duration. The wrapper goes onto the inner RecyclerView first,
 * then into ViewPager2's own field and the helper objects holding their own copy, so all of them
 * use one wrapper instance.
 */
package app.viewpager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.provider.ScrollDurationManger;

import java.lang.reflect.Field;

public class ViewPagerScrollUtils {

    /**
     * If the pager has no layout manager yet, this only changes the overscroll mode and returns.
     */
    public static void setScrollDuration(ViewPager2 viewPager, int scrollDuration) {
        try {
            // Takes the first child as the pager's RecyclerView; any other child type throws
            // ClassCastException, which the catch below does not handle.
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) { return; }

            ScrollDurationManger scrollDurationManger = new ScrollDurationManger(viewPager, scrollDuration, layoutManager);
            recyclerView.setLayoutManager(scrollDurationManger);
            // Installing the wrapper detaches the original manager from the RecyclerView, so its
            // private view link is written back for the wrapped original.
            Field pLayoutManagerFiled = RecyclerView.LayoutManager.class.getDeclaredField("mRecyclerView");
            pLayoutManagerFiled.setAccessible(true);
            pLayoutManagerFiled.set(layoutManager, recyclerView);

            // mLayoutManager holds the layout manager directly, and the objects in
            // mPageTransformerAdapter and mScrollEventAdapter hold it as mLayoutManager. All are
            // pointed at the wrapper so they drive one instance.
            Field fieldV = ViewPager2.class.getDeclaredField("mLayoutManager");
            fieldV.setAccessible(true);
            fieldV.set(viewPager, scrollDurationManger);

            Field fieldP = ViewPager2.class.getDeclaredField("mPageTransformerAdapter");
            fieldP.setAccessible(true);
            Object pageChangeEventDispatcher = fieldP.get(viewPager);
            // A null adapter object is skipped.
            if (pageChangeEventDispatcher != null) {
                // getDeclaredField searches only the object's exact runtime class, not its
                // superclasses.
                Field consumerManagerP = pageChangeEventDispatcher.getClass().getDeclaredField("mLayoutManager");
                consumerManagerP.setAccessible(true);
                consumerManagerP.set(pageChangeEventDispatcher, scrollDurationManger);
            }

            Field fieldH = ViewPager2.class.getDeclaredField("mScrollEventAdapter");
            fieldH.setAccessible(true);
            Object autoFlipConsumer = fieldH.get(viewPager);
            if (autoFlipConsumer != null) {
                Field consumerManagerH = autoFlipConsumer.getClass().getDeclaredField("mLayoutManager");
                consumerManagerH.setAccessible(true);
                consumerManagerH.set(autoFlipConsumer, scrollDurationManger);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Earlier writes are not undone, so a failure can leave some holders on the wrapper
            // and others on the original.
            e.printStackTrace();
        }
    }


}
