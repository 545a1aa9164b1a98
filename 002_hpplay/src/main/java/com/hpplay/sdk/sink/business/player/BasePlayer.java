package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * Base view for players. State values do not follow the lifecycle order (prepared is 0x09, seeking
 * 0x05), so compare them by equality, not by range.
 */
public abstract class BasePlayer extends FrameLayout {
    public static final int STATE_IDLE = 0x01;  //空闲状态
    public static final int STATE_PREPARED = 0x09;
    public static final int STATE_PLAYING = 0x03;   //播放状态
    public static final int STATE_PAUSED = 0x04;    //暂停状态
    public static final int STATE_COMPLETED = 0x06; //播放完成状态
    public static final int STATE_STOPPED = 0x08;  // 停止播放状态
    public static final int STATE_SEEKING = 0x05;  // seeking状态定义

    /**
     * viewMode is static, so one scale mode is shared by every player instance.
     */
    public static final int SCALE_FIT = 1;
    public static final int SCALE_FILL = 2;
    public static final int SCALE_STRETCH = 3;

    public static final int STATE_LOADING = 0x02;   //缓冲加载
    public static final int STATE_ERROR = 0x07;     //播放错误
    public static final int ORIENTATION_LANDSCAPE = 1; // 横向
    public static final int ORIENTATION_PORTRAIT = 2; // 纵向
    public static int viewMode = SCALE_FIT;

    /**
     * params is not kept here; a subclass stores what it needs.
     */
    public BasePlayer(Context context, OutParameters params) {
        super(context);
    }

    public String formatTime(int second) {
        return FormatUtils.formatStatus(second);
    }

    public abstract void reset();

    public abstract void release();

    public abstract void onBufferUpdate(int percent);

    public abstract void onSeekStart(int pos);

    public abstract void onSeekComplete(int pos);

    public abstract void onStart();// 播放开始

    public abstract void onStop();

    public abstract void onPrepared();

    public abstract void setCurrentPosition(int pos);

    public abstract void setSize(int width, int height);


    public abstract int getProgress();

    public abstract void setMediaPlayer(IMediaPlayer mediaPlayer);

    public abstract void showPlayIcon();// 展示播放图标

    public abstract void hidePlayIcon();

}
