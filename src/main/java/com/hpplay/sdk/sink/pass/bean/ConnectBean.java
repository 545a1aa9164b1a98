/*
 * Builds the connection description that is sent as JSON. The constructor fills the manifest
 * version, feature list, model, manufacturer, app id and a mirror flag, and toJson serializes the
 * public fields through JsonWrapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import android.os.Build;

import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.SinkConstants;
import com.hpplay.sdk.sink.util.DeviceUtils;

import org.json.JSONObject;

public class ConnectBean extends BaseBean {
    public int plat = 100;
    public String sm;
    public String model;
    public String mf;
    public String appID;
    public String tid;
    public int mirror;
    public int fm;
    public int fms;

    public ConnectBean() {
        manifestVer = 7;
        sm = SinkConstants.FEATURE_LIST;
        model = Session.getInstance().getModel();
        mf = Build.MANUFACTURER;
        appID = Session.getInstance().appId;
        mirror = 0;
        // mirror stays 0 when mirroring can work. It becomes -1 below API 16 or when no MediaCodec
        // is available.
        if (Build.VERSION.SDK_INT < 16) {
            mirror = -1;
        } else {
            if (!DeviceUtils.isMediaCodecAvailable()) {
                mirror = -1;
            }
        }
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
