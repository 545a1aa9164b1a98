/*
 * Raises, lowers, sets and reads the device volume through three backends tried in a fixed order:
 * an assigned IVolumeCallback, then a static delegate switched on by a class-wide flag, then the
 * platform AudioManager. On the AudioManager path, the shared volumeType picks the music stream,
 * the system stream or both. The step and set helpers read the stream back afterward to judge
 * success, and each change ends with ServerTaskManager.resumeTelemetry. A few models get a
 * broadcast instead of, or after, the AudioManager call. The AudioManager comes from the
 * constructor and is rebuilt lazily by checkAudioManager when missing.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VolumeControl {

    private static final String TAG="VolumeControl";

    // 音量类型：1 - 音乐，2 - 系统，3 - 全部
    public static int volumeType = 3;
    private AudioManager audioManager;
    /**
     * Class-wide and set only by the static enable method below. Nothing shown clears it, so once
     * set, every instance without a callback routes through the delegate.
     */
    private static boolean hisenseVolume = false;
    private Context context;
    /**
     * When non-null this overrides every other backend, including the current and max volume
     * getters.
     */
    public IVolumeCallback volumeCallback = null;

    public VolumeControl(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // volumeType is static, so this write, like updateVolumeType, changes the stream choice
        // for every instance. Values outside 1 to 3 make the change methods adjust nothing, but
        // they still resume telemetry.
        this.volumeType = DeviceFeature.getVolumeType(context);
        this.context = context;
    }

    public static void updateVolumeType(Context context) {
        volumeType = DeviceFeature.getVolumeType(context);
    }

    public void volumeDown() {
        lowerVolume();
    }

    public void volumeUp() {
        raiseVolume();
    }

    /** Asks a Hisense TV for its volume; the reply arrives as android.multiscreen.volumereply. */
    public static void queryVolume(Context context) {
        HisenseVolumeControl.detectVolumeControl(context);
    }

    /* 调低音量 */
    public void lowerVolume() {

        // Only the first matching backend handles the request. Only the AudioManager branch
        // resumes telemetry, and it ignores whether each stream actually moved.
        if (volumeCallback != null) {
            SinkLog.i(TAG,"lowerVolume by VolumeCallback " );
            volumeCallback.reduceVolume();
        } else if (hisenseVolume) {
            HisenseVolumeControl.lowerVolume(context);
        } else {
            SinkLog.i(TAG,"lowerVolume type:" + getVolumeTypeName());

            switch (volumeType) {
                case 1:
                    lowerStreamVolume(AudioManager.STREAM_MUSIC);
                    break;
                case 2:
                    lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case 3:
                    lowerStreamVolume(AudioManager.STREAM_MUSIC);
                    lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                default:
                    break;
            }

            ServerTaskManager.getInstance().resumeTelemetry();
        }
    }

    //调节音量
    private void adjustStreamVolume(int streamType, int direction, int flags) {
        // On the three listed models from a manufacturer matching this check, a music-stream
        // change goes out only as a broadcast carrying up, down, mute or unmute. Any other
        // direction sends an empty string. The method returns before unmuting or touching
        // AudioManager, so the step helpers' readback sees no change there.
        if(streamType == AudioManager.STREAM_MUSIC && Build.MANUFACTURER.toLowerCase().contains("sharp")){
            String model = Session.getInstance().getModel();
            if("LCD_xxSFFOC475A".equalsIgnoreCase(model)||"LCD_xxSUFOC475A".equalsIgnoreCase(model)||"LCD_xxFOC580A2".equalsIgnoreCase(model)){
                String nextActionName = "";
                if(direction==AudioManager.ADJUST_RAISE){
                    nextActionName="up";
                }else if(direction==AudioManager.ADJUST_LOWER){
                    nextActionName="down";
                }else if(direction==AudioManager.ADJUST_MUTE){
                    nextActionName="mute";
                }else if(direction==AudioManager.ADJUST_UNMUTE){
                    nextActionName="unmute";
                }
                Intent intent = new Intent("com.sharp.intent.action.voicecontrol.volume");
                intent.putExtra("volume", nextActionName);
                intent.addFlags(16777216);
                ComponentTrigger.sendBroadcastSafe(context,intent);
                SinkLog.i(TAG, "adjustStreamVolume sharp sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
                return;
            }
        }
        //正常调节
        setStreamMute(false);
        try {
            audioManager.adjustStreamVolume(streamType, direction, flags);
        }catch (Exception e){
            SinkLog.w(TAG,e);
        }
    }

    private boolean lowerStreamVolume(int streamType) {
        boolean result = false;
        if (!checkAudioManager()) {
            SinkLog.w(TAG,"lowerStreamVolume ignore, " + audioManager);
            return false;
        }
        // ADJUST_LOWER reports nothing back, so the volume is read before and after to decide
        // success.
        SinkLog.i(TAG,"lowerStreamVolume stream: " + streamType);
        //调低时，先记录之前音量
        int beforeVolume = audioManager.getStreamVolume(streamType);
        //调低1
        adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, getStreamFlag(streamType));
        // Example: 5 dropping to 4 succeeds. A stream at 0 that stays 0 also counts as success
        // because the floor is reached. 5 staying at 5 returns false.
        if (audioManager.getStreamVolume(streamType) < beforeVolume) {
            SinkLog.i(TAG,"lowerStreamVolume success");
            result = true;
        } else if (beforeVolume == 0) {
            //达到最小值0
            SinkLog.i(TAG,"lowerStreamVolume current is min volume");
            result = true;
        }
        return result;
    }

    /**
     * Same backend order as lowerVolume, stepping up instead.
     */
    public void raiseVolume() {

        if (volumeCallback != null) {
            SinkLog.i(TAG,"raiseVolume by VolumeCallback ");
            volumeCallback.raiseVolume();
        } else if (hisenseVolume) {
            HisenseVolumeControl.raiseVolume(context);
        } else {
            SinkLog.i(TAG,"raiseVolume type:" + getVolumeTypeName());

            switch (volumeType) {
                case 1:
                    raiseStreamVolume(AudioManager.STREAM_MUSIC);
                    break;
                case 2:
                    raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case 3:
                    raiseStreamVolume(AudioManager.STREAM_MUSIC);
                    raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                default:
                    break;
            }

            ServerTaskManager.getInstance().resumeTelemetry();
        }
    }

    private boolean raiseStreamVolume(int streamType) {
        boolean result = false;
        if (!checkAudioManager()) {
            SinkLog.w(TAG,"raiseStreamVolume ignore, " + audioManager);
            return false;
        }
        SinkLog.i(TAG,"raiseStreamVolume stream: " + streamType);
        //调高时，先记录之前音量
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        int beforeVolume = audioManager.getStreamVolume(streamType);
        //调高1
        adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, getStreamFlag(streamType));
        // Mirrors lowerStreamVolume: 14 of 15 rising to 15 succeeds, and a stream already at its
        // maximum counts as success without moving.
        if (audioManager.getStreamVolume(streamType) > beforeVolume) {
            SinkLog.i(TAG,"raiseStreamVolume success");
            result = true;
        } else if (beforeVolume == maxVolume) {
            //已经是最大值
            SinkLog.i(TAG,"raiseStreamVolume current is max volume");
            result = true;
        }
        return result;
    }

    /**
     * 设置音量，单位%
     * 0-100
     *
     * @param volume
     */
    public  void setVolume(int volume) {
        // Callback and delegate receive the value unchanged. Only the AudioManager branch converts
        // it from a percentage to a stream index.
        if (volumeCallback != null) {
            SinkLog.i(TAG,"setVolume by VolumeCallback " + volume);
            volumeCallback.setVolume(volume);
        } else if (hisenseVolume) {
            HisenseVolumeControl.setVolume(context, volume);
        } else {
            SinkLog.i(TAG,"setVolume type:" + getVolumeTypeName() + " to " + volume);
            switch (volumeType) {
                case 1:
                    setVolumeByRate(volume, AudioManager.STREAM_MUSIC);
                    break;
                case 2:
                    setVolumeByRate(volume, AudioManager.STREAM_SYSTEM);
                    break;
                case 3:
                    setVolumeByRate(volume, AudioManager.STREAM_MUSIC);
                    setVolumeByRate(volume, AudioManager.STREAM_SYSTEM);
                    break;
                default:
                    break;
            }

            ServerTaskManager.getInstance().resumeTelemetry();
        }
    }

    private void setStreamVolume(int streamType, int volume, int flags) {
        setStreamMute(false);
        try {
            audioManager.setStreamVolume(streamType, volume, flags);
        }catch (Exception e){
            SinkLog.w(TAG,e);
        }
        String manufac = Build.MANUFACTURER;
        // Devices whose manufacturer name contains this string get a change broadcast after every
        // set. The broadcast is sent even if setStreamVolume threw.
        if (manufac.toLowerCase().contains("pptv")) {
            Intent intent = new Intent("com.pptv.VOLUME_CHANGED_ACTION");
            ComponentTrigger.sendBroadcastSafe(context,intent);
            SinkLog.i(TAG, "setStreamVolume sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
        }
    }
    /**
     * 先获取音量百分比，如果vol>百分比，系统音量加1；如果vol<百分比，系统音量减1；
     * @param volumeRate
     * @param streamType
     * @return
     */
    private  boolean setVolumeByRate(int volumeRate, int streamType) {
        boolean result = false;
        if (!checkAudioManager()) {
            SinkLog.w(TAG,"setStreamVolume ignore, " + audioManager);
            return false;
        }
        SinkLog.i(TAG,"setStreamVolume stream: " + streamType+" volumeRate:"+volumeRate);
        int targetVolume;
        // When this DeviceFeature check is true, volumeRate is used directly as the stream index
        // with no percentage conversion.
        if(DeviceFeature.isNewGimi(context)){//直接使用原生的音量值
            targetVolume = volumeRate;
        }else {
            int lastVolume = audioManager.getStreamVolume(streamType);
            int maxVolume = audioManager.getStreamMaxVolume(streamType);
            float lastvolumeRate = (float)audioManager.getStreamVolume(streamType) / (float)maxVolume * 100;
            //按比例换算目标音量
            targetVolume = Math.round(maxVolume * (volumeRate / 100f));
            // Example with max 15 and current 7, about 46.7%: 50% gives round(7.5) = 8. 48% gives
            // round(7.2) = 7, which equals the current index, so the nudge makes it 8. 45% gives
            // round(6.75) = 7 and is nudged down to 6. Any request on the other side of the
            // current percentage thus moves at least one step.
            if (volumeRate < lastvolumeRate) {//设置的目标值小于当前值
                if(targetVolume== lastVolume) {
                    targetVolume--;
                }
            } else if (volumeRate > lastvolumeRate) {
                if (targetVolume == lastVolume) {//设置的目标值大于当前值
                    targetVolume++;
                }
            }
            // Keeps the rounded target from moving against the requested direction. An equal
            // percentage falls into the else branch and keeps at least the current index.
            if (volumeRate < lastvolumeRate) {
                if (targetVolume > lastVolume) {
                    targetVolume = lastVolume;
                }
            } else {
                if (targetVolume < lastVolume) {
                    targetVolume = lastVolume;
                }
            }
        }
        setStreamVolume(streamType, targetVolume, getStreamFlag(streamType));
        int currentVolume = audioManager.getStreamVolume(streamType);
        // Success means the stream reads back exactly the target. setVolume does not use this
        // return value.
        if (currentVolume == targetVolume) {
            SinkLog.i(TAG, "setStreamVolume success,volume : " + volumeRate +"  targetValue: " + targetVolume+"  currentValue: "+currentVolume);
            result = true;
        }
        return result;
    }

    public int getCurrentVolume() {
        int currentVolume = 0;
        // A negative value from the delegate is treated as unknown and falls through to the
        // AudioManager branch. With no AudioManager the method returns 0.
        if (volumeCallback != null) {
            currentVolume = volumeCallback.getCurrentVolume();
            SinkLog.i(TAG,"getCurrentVolume by VolumeCallback " + currentVolume);
        } else if (hisenseVolume && HisenseVolumeControl.currentVolume >= 0) {
            SinkLog.i(TAG, "getCurrentVolume use hisense max volume");
            currentVolume = HisenseVolumeControl.currentVolume;
        }  else if (!checkAudioManager()) {
            SinkLog.w(TAG,"getCurrentVolume ignore, " + audioManager);
        } else {
            int currentStreamType;
            // Only type 1 reads STREAM_MUSIC. Types 2, 3 and any other value report STREAM_SYSTEM,
            // so with type 3 the reported value can differ from the music level.
            switch (volumeType) {
                case 1:
                    currentStreamType = AudioManager.STREAM_MUSIC;
                    break;
                default:
                    currentStreamType = AudioManager.STREAM_SYSTEM;
                    break;
            }
            currentVolume = audioManager.getStreamVolume(currentStreamType);
            SinkLog.i(TAG,"getCurrentVolume type: " + getVolumeTypeName()
                    + " current: " + currentVolume);
        }
        return currentVolume;
    }

    public int getMaxVolume() {
        int maxVolume = 0;
        if (volumeCallback != null) {
            maxVolume = volumeCallback.getMaxVolume();
            SinkLog.i(TAG,"getMaxVolume by VolumeCallback " + maxVolume);
        } else if (hisenseVolume && HisenseVolumeControl.maxVolume >= 0) {
            SinkLog.i(TAG, "getMaxVolume use hisense max volume");
            maxVolume = HisenseVolumeControl.maxVolume;
        } else if (!checkAudioManager()) {
            SinkLog.w(TAG,"getMaxVolume ignore, " + audioManager);
        } else {
            int currentStreamType;
            // Uses the same stream choice as getCurrentVolume so the two values share one scale.
            // Returns 0 when no backend supplies a value.
            switch (volumeType) {
                case 1:
                    currentStreamType = AudioManager.STREAM_MUSIC;
                    break;
                default:
                    currentStreamType = AudioManager.STREAM_SYSTEM;
                    break;
            }
            maxVolume = audioManager.getStreamMaxVolume(currentStreamType);
            SinkLog.i(TAG,"getMaxVolume type: " + getVolumeTypeName()
                    + "  max: " + maxVolume);
        }
        return maxVolume;
    }

    /**
     * 非音乐流（且非特定机型）调节音量时去掉声音和震动，
     * 其余情况显示调节音量的ui
     */
    private int getStreamFlag(int streamType) {
        // When the DeviceFeature model check is true every stream gets 1. Otherwise STREAM_MUSIC
        // gets 1 and all other streams get 8.
        int result = 1;
        if (!DeviceFeature.isSharpLcdModel()) {
            if (streamType != AudioManager.STREAM_MUSIC) {
                result = 8;
            }
        }
        return result;
    }

    public static void enableHisenseVolume() {
        SinkLog.i(TAG,"modifyVolumeByHisense");
        hisenseVolume = true;
    }

    /**
     * Reports the same class-wide flag that routes volume changes to the delegate.
     */
    public boolean isRepeatAllowed() {
        SinkLog.i(TAG,"isHisenseVolumeSupport: " + hisenseVolume);
        return hisenseVolume;
    }

    private boolean checkAudioManager() {
        boolean result;

        if (audioManager != null) {
            result = true;
        } else {
            // Falls back to the application context, then retries getSystemService. A false result
            // makes every caller return without changing the volume.
            if (context == null) {
                context = SinkUtils.getApplication();
            }

            if (context == null) {
                SinkLog.w(TAG,"checkAudioManager get Application Context failed");
                result = false;
            } else {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (audioManager == null) {
                    SinkLog.w(TAG,"checkAudioManager get AudioManager failed");
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    private String getVolumeTypeName() {
        String result;
        switch (volumeType) {
            case 1:
                result = "VOLUME_MUSIC";
                break;
            case 2:
                result = "VOLUME_SYSTEM";
                break;
            case 3:
                result = "VOLUME_ALL";
                break;
            default:
                result = "" + volumeType;
                break;
        }
        return result;
    }

    /**
     * Always targets STREAM_MUSIC, so each adjustment or set unmutes music even when the stream
     * being changed is STREAM_SYSTEM. Exceptions, including a missing AudioManager, are only
     * logged.
     */
    private void setStreamMute(boolean enable) {
        try {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, enable);
        }catch (Exception e){
            SinkLog.w(TAG,e);
        }
    }
}
