/*
 * Supplies Html.fromHtml with a UrlDrawable for each img tag at once, sized as a placeholder,
 * while Glide loads the bitmap in the background. When the bitmap arrives, showBitmap swaps it
 * into that same UrlDrawable and sets the TextView's text again, so the layout is redone with the
 * real size. The TextView's width is read both when the placeholder is made and when the image
 * loads; a view not yet laid out has width 0, which turns off scaling.
 */
package com.syvotec.huoqing.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html.fromHtml 的网络图片加载：先返回占位图，后台下载完成后换成真实图片并刷新 TextView
 * 图片宽度超过 TextView 内容宽度时按比例缩小
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView textView;

    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        // Before layout the content width is 0 or less, so the placeholder falls back to 200 px
        // wide; it is always half as tall as it is wide, for example 200 by 100.
        int width = getMaxWidth() > 0 ? getMaxWidth() : 200;
        Drawable placeholder = new ColorDrawable(0xFFEEEEEE);
        placeholder.setBounds(0, 0, width, width / 2);
        urlDrawable.setDrawable(placeholder);

        // Protocol-relative sources such as //host/a.png get an http: prefix, so Glide receives a
        // full URL.
        String url = source.startsWith("//") ? "http:" + source : source;
        Glide.with(textView).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showBitmap(urlDrawable, bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return urlDrawable;
    }

    private int getMaxWidth() {
        return textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
    }

    private void showBitmap(UrlDrawable urlDrawable, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = getMaxWidth();
        if (maxWidth > 0 && width > maxWidth) {
            // Height is scaled first, using the original width, to keep the aspect ratio; for
            // example, 1200x800 in a view 600 px wide becomes 600x400.
            height = height * maxWidth / width;
            width = maxWidth;
        }
        Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        urlDrawable.setDrawable(drawable);
        // 重新设置文字，让 TextView 按新的图片尺寸重新排版
        textView.setText(textView.getText());
    }

    /**
     * 图片的外壳：先装占位图，加载完成后换成真实图片
     */
    private static class UrlDrawable extends Drawable {
        private Drawable drawable;

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // The wrapper takes the inner drawable's bounds, so the text layout reserves the same
            // space the image will draw into.
            setBounds(drawable.getBounds());
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
