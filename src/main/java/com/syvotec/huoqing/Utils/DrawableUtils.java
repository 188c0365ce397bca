/*
 * Static factories that build GradientDrawable backgrounds in code. Each builds either a rounded
 * rectangle or an oval, filled with one solid color or with a gradient of several colors. Every
 * call constructs a new drawable, so changing one returned instance never affects another.
 */
package com.syvotec.huoqing.Utils;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    /**
     * Throws so the class can only be used through its static methods, even if the constructor is
     * reached by reflection.
     */
    private DrawableUtils() {
        throw new UnsupportedOperationException("Can not be instantiated.");
    }

    public static GradientDrawable createRectangleDrawable(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;

    }

    /**
     * The array goes to setColors, which draws a gradient across the colors instead of a single
     * fill; radius rounds all four corners.
     */
    public static GradientDrawable createRectangleDrawable(int[] colors, float radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColors(colors);
        return gradientDrawable;
    }

    public static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        return gradientDrawable;

    }

    public static GradientDrawable createOvalDrawable(int[] colors){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColors(colors);
        return gradientDrawable;
    }
}
