// Stands in for the IJK player (a native renderer that cannot be had here): the format of one track.
package lebotv.danmaku.ijk.media.player.misc;

import lebotv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkMediaFormat {
    public final IjkMediaMeta.IjkStreamMeta mMediaFormat;

    public IjkMediaFormat(IjkMediaMeta.IjkStreamMeta streamMeta) {
        mMediaFormat = streamMeta;
    }

    /**
     * Reads a key of the stream; MediaFormat.KEY_MIME ("mime") gives the track's MIME type.
     */
    public String getString(String name) {
        // Unlike IJK's class, this stub formats no special codec or UI keys.
        return mMediaFormat == null ? null : mMediaFormat.getString(name);
    }
}
