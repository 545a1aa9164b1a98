/*
 * Reports the current playback speed as JSON for a rate query. toJson reads the active
 * PlayController from PlaybackController, checks the play info and the player view, and picks a
 * rate. makeJson then writes that rate with manifestVer.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlaybackController;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import org.json.JSONObject;

public class PlayerRateBean extends BaseBean {
    private static final String TAG = "PlayerRateBean";
    public float rate;

    public PlayerRateBean() {
        manifestVer = 1;
    }

    public String toJson() {
        // Rate codes: -2 means there is no controller or no player view, and -1 means the cast is
        // not the supported kind. A speed of 0 is sent as 1; any other value is the player's own
        // speed.
        String jsonStr = "";
        PlayController controller = PlaybackController.getInstance().getPlayController();
        if (controller == null) {
            SinkLog.w(TAG, "query result : PlayController is null");
            rate = -2;
            jsonStr = makeJson(rate);
        } else {
            OutParameters parameters = controller.getPlayInfo();
            // Only castType 1 with mimeType 102 reaches the player view; any other combination
            // gives -1.
            if (parameters.castType == 1 && parameters.mimeType == 102) {
                PlayerView playerView = controller.getPlayerView();
                if (playerView == null) {
                    SinkLog.w(TAG, "query result : PlayerView is null");
                    rate = -2;
                    return makeJson(rate);
                }
                float pr = playerView.getSpeed();
                //暂时认为0是系统播放器
                if (SinkUtils.compareFloat(pr, 0) == 0) {
                    SinkLog.w(TAG, "query result : system player is not supposed");
                    rate = 1;
                } else {
                    rate = pr;
                }
            } else {
                SinkLog.w(TAG, "query result : only url video is supposed");
                rate = -1;
            }
            jsonStr = makeJson(rate);
        }

        return jsonStr;
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    private String makeJson(float rate) {
        String str = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);
            jb.put("rate", rate);
            String jsonStr = jb.toString();
            str = jsonStr;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            str = "";
        }
        return str;
    }

}
