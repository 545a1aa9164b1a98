/*
 * Shared integer codes and string keys used across the sink layer to tag protocol, cast mode,
 * media type, errors and disconnect reasons; each category reserves -1 as its invalid or unset
 * value, which SessionInfo uses as its field defaults.
 */
package com.jalnenix.sink.protocol;

public class CastConstants {
    public static final int PROTOCOL_MIRACAST = 1;
    public static final int PROTOCOL_LEBO = 2;
    public static final int PROTOCOL_BYTELINK = 4;
    public static final int PROTOCOL_INVALID = -1;

    public static final int MODE_MIRROR = 1;
    public static final int MODE_PUSH = 2;
    public static final int MODE_INVALID = -1;

    public static final int MIME_TYPE_VIDEO = 1;
    public static final int MIME_TYPE_AUDIO = 2;
    public static final int MIME_TYPE_PHOTO = 3;
    public static final int MIME_TYPE_INVALID = -1;

    /**
     * Errors are zero on success and negative on failure, though ByteSinkManager forwards the
     * library's raw error code through onError instead.
     */
    public static final int ERR_TIMEOUT = -1;
    public static final int ERR_UNKNOWN = -2;
    public static final int ERR_NO_ERROR = 0;

    public static final int DISCONNECT_REASON_NORMAL = 1;
    public static final int DISCONNECT_REASON_TIMETOUT = 2;

    public static final String SURFACE_PROP_KEY_SURFACE_SIZE = "gl_output_surface_size";
    public static final String SURFACE_PROP_KEY_SURFACE = "wfd_surface_prop";
    public static final String SURFACE_PROP_KEY_SCREEN = "wfd_screen_prop";
}
