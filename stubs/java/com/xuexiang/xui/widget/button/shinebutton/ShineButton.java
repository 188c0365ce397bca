// Stand-in for XUI's ShineButton: an image button from the layout; the app sets its picture (background) and click listener itself.
package com.xuexiang.xui.widget.button.shinebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {

    /**
     * A tap here only runs the click listener, while XUI's ShineButton also plays its shine
     * animation on a tap.
     */
    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
