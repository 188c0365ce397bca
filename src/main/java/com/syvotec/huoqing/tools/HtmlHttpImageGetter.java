package com.syvotec.huoqing.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Html.fromHtml 的网络图片加载：先返回占位图，后台下载完成后换成真实图片并刷新 TextView
 * 图片宽度超过 TextView 内容宽度时按比例缩小
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HtmlImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        int width = getMaxWidth() > 0 ? getMaxWidth() : 200;
        Drawable placeholder = new ColorDrawable(0xFFEEEEEE);
        placeholder.setBounds(0, 0, width, width / 2);
        urlDrawable.setDrawable(placeholder);

        final String url = source.startsWith("//") ? "http:" + source : source;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(urlDrawable, bitmap);
                    }
                });
            }
        });
        return urlDrawable;
    }

    private int getMaxWidth() {
        return textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showBitmap(UrlDrawable urlDrawable, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = getMaxWidth();
        if (maxWidth > 0 && width > maxWidth) {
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
