// Stand-in for DslTabLayout's indicator (com.angcyo.tablayout): a drawable laid under the selected
// tab, along its bottom edge; a solid bar in the theme's accent colour until code sets another.
package com.angcyo.tablayout;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DslTabIndicator {

    private final DslTabLayout tabLayout;
    private final int indicatorHeight;
    private Drawable indicatorDrawable;

    public DslTabIndicator(DslTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        indicatorHeight = Math.round(3 * tabLayout.getResources().getDisplayMetrics().density);
        TypedArray array = tabLayout.getContext().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent});
        indicatorDrawable = new ColorDrawable(array.getColor(0, 0xFF00B897));
        array.recycle();
    }

    public Drawable getIndicatorDrawable() {
        return indicatorDrawable;
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        tabLayout.invalidate();
    }

    void draw(Canvas canvas, View tab) {
        if (indicatorDrawable == null) return;
        indicatorDrawable.setBounds(tab.getLeft(), tab.getBottom() - indicatorHeight, tab.getRight(), tab.getBottom());
        indicatorDrawable.draw(canvas);
    }
}
