/*
 * Stand-in for ShapeView's ShapeDrawableBuilder (the ShapeView library is not served by a
 * registry): holds a view's shape (fill, stroke, corner radius), read from the shape_* layout
 * attributes, and sets it as the view's background on intoBackground().
 */
package com.hjq.shape.builder;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.kes.exe.mooex.R;

public class ShapeDrawableBuilder {

    private final View view;
    private int solidColor;
    private int strokeColor;
    private int strokeWidth;
    private float radius;

    public ShapeDrawableBuilder(View view, AttributeSet attrs) {
        this.view = view;
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShapeView);
        boolean shaped = array.getIndexCount() > 0;
        solidColor = array.getColor(R.styleable.ShapeView_shape_solidColor, 0);
        strokeColor = array.getColor(R.styleable.ShapeView_shape_strokeColor, 0);
        strokeWidth = array.getDimensionPixelSize(R.styleable.ShapeView_shape_strokeWidth, 0);
        radius = array.getDimension(R.styleable.ShapeView_shape_radius, 0);
        array.recycle();
        // A view given no shape attribute keeps the background its layout gave it.
        if (shaped) intoBackground();
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /** Changes take effect only here. */
    public void intoBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }
}
