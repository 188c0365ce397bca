/*
 * Plays local voice files through one shared MediaPlayer created on first use. playSound is
 * synchronized and resets the player before loading a new file, so starting a clip stops the one
 * that is playing.
 */
package com.syvotec.huoqing.ChatUIGroup.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * 语音播放：同一时间只播放一段，新的播放会停止上一段
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    public static synchronized void playSound(Context context, String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The first call builds the player with an error listener that resets it; later calls
        // reset it, which drops the previous source.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            // The path is wrapped as a file Uri, and the application context is used. prepare() is
            // synchronous, so this call blocks until the file is ready.
            mMediaPlayer.setDataSource(context.getApplicationContext(), Uri.fromFile(new File(path)));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // 文件损坏或无法解码：放弃本次播放
            e.printStackTrace();
            // After a failed load the player is reset, so the next call can use it again.
            mMediaPlayer.reset();
        }
    }
}
