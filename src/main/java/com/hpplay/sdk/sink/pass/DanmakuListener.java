/*
 * Display properties and single bullet comments arrive through separate callbacks, each with its
 * own parsed bean.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;

/**
 * Receives the danmaku messages that Parser takes from pass-through data.
 */
public interface DanmakuListener {
    void onDamakuPropertyReceive(DanmakuPropertyBean danmakuPropertyBean);

    void onDanmakuReceive(DanmakuBean danmakuBean);
}
