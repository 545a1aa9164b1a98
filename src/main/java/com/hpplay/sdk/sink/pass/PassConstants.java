/*
 * Shared constants for pass-through messaging: framing markers, protocol and handler versions,
 * each message type code paired with its manifest version, and subscription and handler codes.
 * MessageCreator writes these into DescribeBean headers, PassSender passes the type codes to the
 * transport, and PassSession checks type codes against a peer's feature map.
 */
package com.hpplay.sdk.sink.pass;

public class PassConstants {
    public static final int MANIFEST_VER_1 = 1;
    public static final int MANIFEST_VER_2 = 2;

    // Markers framing each JSON part of a pass-through message
    public static final String PREFIX = "L[[[[[";
    /**
     * MessageCreator wraps each JSON part in PREFIX and SUFFIX, giving two frames per message.
     */
    public static final String SUFFIX = "]]]]]L";

    /**
     * Written into DescribeBean.handler. MessageCreator uses version 2 everywhere except the
     * enterprise right message, which uses 1.
     */
    public static final int HANDLER_VER_1 = 1;
    public static final int HANDLER_VER_2 = 2;

    /**
     * Stored in DescribeBean.ver of every header built by createDescribeBean.
     */
    public static final int PASS_VERSION = 1;

    // Message types, each followed by its manifest version
    public static final int ERROR_TYPE = -1;
    /**
     * ERROR_TYPE (-1) is the only negative code. PassSession accepts it in both known modes,
     * whatever the peer's features.
     */
    public static final int ERROR_VERSION = 1;
    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_1_VERSION = 3;
    public static final int MSG_TYPE_2 = 2;
    public static final int MSG_TYPE_2_VERSION = 1;
    public static final int HARASS_TYPE = 3;
    public static final int HARASS_VERSION = 2;
    public static final int CONNECT_TYPE = 4;
    /**
     * Connect is the only type whose manifest version is above 3. getPassConnectMessage writes
     * this 7 into every connect header.
     */
    public static final int CONNECT_MANIFEST_VER = 7;
    public static final int MSG_TYPE_5 = 5;
    public static final int MSG_TYPE_5_VERSION = 1;
    public static final int MSG_TYPE_6 = 6;
    public static final int MSG_TYPE_6_VERSION = 1;
    public static final int MSG_TYPE_7 = 7;
    public static final int MSG_TYPE_7_VERSION = 1;
    public static final int MSG_TYPE_8 = 8;
    public static final int MSG_TYPE_8_VERSION = 1;
    /**
     * PassSession matches type codes against a peer's features by their decimal text, so a peer
     * lists STATE_TYPE as "9".
     */
    public static final int STATE_TYPE = 9;
    public static final int STATE_VERSION = 1;
    public static final int MULTI_DEVICE_TYPE = 10;
    public static final int MULTI_DEVICE_MANIFEST_VER = 1;
    public static final int MSG_TYPE_11 = 11;
    public static final int MSG_TYPE_11_VERSION = 1;
    public static final int RATE_REPLAY_TYPE = 12;
    public static final int RATE_REPLAY_VERSION = 1;
    public static final int MIRROR_FULL_TYPE = 13;
    public static final int MIRROR_FULL_MANIFEST_VER = 1;
    public static final int DECODER_TYPE = 14;
    public static final int DECODER_MANIFEST_VER = 1;
    public static final int MSG_TYPE_15 = 15;
    public static final int MSG_TYPE_15_VERSION = 1;
    public static final int RATE_QUERY_TYPE = 16;
    public static final int RATE_QUERY_VERSION=1;
    public static final int MSG_TYPE_17 = 17;
    public static final int MSG_TYPE_17_VERSION = 1;
    public static final int AUDIO_SECRET_STATUS_TYPE = 18;
    public static final int AUDIO_SECRET_STATUS_VERSION = 1;
    public static final int AUDIO_SECRET_STOP_TYPE = 19;
    public static final int AUDIO_SECRET_STOP_VERSION = 1;
    @Deprecated
    public static final int DEPRECATED_MSG_TYPE_20 = 20;
    public static final int DEPRECATED_MSG_TYPE_20_VERSION = 1;
    public static final int DATA_REPORT_TYPE = 21;
    public static final int DATA_REPORT_VERSION = 1;
    public static final int MSG_TYPE_22 = 22;
    public static final int MSG_TYPE_22_VERSION = 1;
    public static final int ENTERPRISE_RIGHT_TYPE = 23;
    public static final int ENTERPRISE_RIGHT_VERSION = 1;
    public static final int MSG_TYPE_24 = 24;
    public static final int MSG_TYPE_24_VERSION = 1;
    public static final int MSG_TYPE_25 = 25;
    public static final int MSG_TYPE_25_VERSION = 1;
    /**
     * LEBO_MSG_TYPE and THIRD_MSG_TYPE sit far above the numbered series. Their header handler
     * version comes from the incoming message, not from a constant here.
     */
    public static final int LEBO_MSG_TYPE = 100;
    public static final int LEBO_VERSION=1;
    public static final int THIRD_MSG_TYPE = 10000;
    public static final int THIRD_VERSION=1;

    /**
     * createDescribeBean sets subscribe to PASS_NONE on every header it builds.
     */
    public static final int PASS_NONE = 0;
    public static final int PASS_SUBSCRIBE_1 = 1;
    public static final int PASS_SUBSCRIBE_2 = 2;

    public static final int HANDLER_1 = 1;
    public static final int HANDLER_2 = 2;
    public static final int HANDLER_3 = 3;
    public static final int HANDLER_4 = 4;
    public static final int HANDLER_5 = 5;
}
