// Stands in for the IJK player (a native renderer that cannot be had here): one track of the source.
package lebotv.danmaku.ijk.media.player.misc;

import lebotv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo implements ITrackInfo {
    private final IjkMediaMeta.IjkStreamMeta streamMeta;

    public IjkTrackInfo(IjkMediaMeta.IjkStreamMeta streamMeta) {
        this.streamMeta = streamMeta;
    }

    @Override
    public int getTrackType() {
        // IJK stores a type set by setTrackType, whereas this stub reads it from metadata.
        String type = streamMeta.getString("type");
        if ("video".equals(type)) {
            return MEDIA_TRACK_TYPE_VIDEO;
        } else if ("audio".equals(type)) {
            return MEDIA_TRACK_TYPE_AUDIO;
        } else if ("timedtext".equals(type)) {
            return MEDIA_TRACK_TYPE_TIMEDTEXT;
        }
        return MEDIA_TRACK_TYPE_UNKNOWN;
    }

    @Override
    public String getInfoInline() {
        // IJK's summary also includes bitrate and sample rate.
        String info = streamMeta.getString("type") + ", " + streamMeta.getCodecShortNameInline();
        if (getTrackType() == MEDIA_TRACK_TYPE_VIDEO) {
            info += ", " + streamMeta.getInt("width") + " x " + streamMeta.getInt("height");
        }
        return info;
    }

    @Override
    public IjkMediaFormat getFormat() {
        return new IjkMediaFormat(streamMeta);
    }
}
