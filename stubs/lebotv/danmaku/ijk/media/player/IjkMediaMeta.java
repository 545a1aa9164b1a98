// Stands in for the IJK player (a native renderer that cannot be had here): stream metadata, filled from the
// track formats that Android's MediaExtractor reads from the source instead of from the native demuxer.
package lebotv.danmaku.ijk.media.player;

import android.media.MediaFormat;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaMeta {

    public static class IjkStreamMeta {
        private final Map<String, String> values = new HashMap<>();

        /**
         * Keys follow the IJK names (type, codec_name, width, height, ...); "mime" keeps the track's MIME type.
         */
        public static IjkStreamMeta from(MediaFormat format) {
            IjkStreamMeta meta = new IjkStreamMeta();
            String mime = value(format, MediaFormat.KEY_MIME);
            meta.values.put("mime", mime);
            String type = "unknown";
            if (mime != null && mime.startsWith("video/")) {
                type = "video";
            } else if (mime != null && mime.startsWith("audio/")) {
                type = "audio";
            } else if (mime != null && mime.startsWith("text/")) {
                type = "timedtext";
            }
            meta.values.put("type", type);
            meta.values.put("codec_name", mime == null ? null : mime.substring(mime.indexOf('/') + 1));
            meta.values.put("width", value(format, MediaFormat.KEY_WIDTH));
            meta.values.put("height", value(format, MediaFormat.KEY_HEIGHT));
            meta.values.put("duration_us", value(format, MediaFormat.KEY_DURATION));
            meta.values.put("bitrate", value(format, MediaFormat.KEY_BIT_RATE));
            meta.values.put("sample_rate", value(format, MediaFormat.KEY_SAMPLE_RATE));
            meta.values.put("language", value(format, MediaFormat.KEY_LANGUAGE));
            return meta;
        }

        private static String value(MediaFormat format, String key) {
            if (!format.containsKey(key)) {
                return null;
            }
            switch (format.getValueTypeForKey(key)) {
                case MediaFormat.TYPE_INTEGER:
                    return String.valueOf(format.getInteger(key));
                case MediaFormat.TYPE_LONG:
                    return String.valueOf(format.getLong(key));
                case MediaFormat.TYPE_FLOAT:
                    return String.valueOf(format.getFloat(key));
                case MediaFormat.TYPE_STRING:
                    return format.getString(key);
                default:
                    return null;
            }
        }

        public String getString(String key) {
            return values.get(key);
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(values.get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public long getLong(String key) {
            try {
                return Long.parseLong(values.get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getCodecShortNameInline() {
            String name = values.get("codec_name");
            return name == null ? "N/A" : name;
        }
    }
}
