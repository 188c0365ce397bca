// Stand-in for XPopup's ImageViewerPopupView: one image shown full screen on black; a tap closes it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

public class ImageViewerPopupView extends BasePopupView {

    private final ImageView srcView;
    private final Object url;
    private final XPopupImageLoader imageLoader;
    private boolean isShowPlaceholder = true;

    public ImageViewerPopupView(Context context, ImageView srcView, Object url, XPopupImageLoader imageLoader) {
        super(context);
        this.srcView = srcView;
        this.url = url;
        this.imageLoader = imageLoader;
    }

    /** Whether srcView's picture is shown while the full image loads. */
    public ImageViewerPopupView isShowPlaceholder(boolean isShow) {
        isShowPlaceholder = isShow;
        return this;
    }

    @Override
    protected void initPopupContent() {
        // This is a plain ImageView with no pinch zoom, drag-to-close or save button, unlike
        // XPopup's image viewer.
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (isShowPlaceholder && srcView != null) {
            imageView.setImageDrawable(srcView.getDrawable());
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageLoader.loadImage(0, url, imageView);
    }
}
