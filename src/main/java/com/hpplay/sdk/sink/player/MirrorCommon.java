/*
 * A static entry point for mirror player code that adds no logic of its own, so any change to how
 * a type is picked belongs in PlayerSelector.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Helpers shared by the mirror players.
 */
public class MirrorCommon {

    /**
     * The native player type handed to the mirror player's native side (31 MediaCodec, 34 soft
     * decoder, 35 audio, 41/42 native library, 55 HiSilicon), chosen by PlayerSelector.
     */
    public static int getPlayerType(Context context, OutParameters parameters) {
        return PlayerSelector.getPlayerType(context, parameters);
    }
}
