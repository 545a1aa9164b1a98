/*
 * Byte codes for a remote-control protocol. TE_RECEIVE constants name incoming requests and span
 * 0x01 to 0x2d, while TE_SEND constants name outgoing replies and state reports and span 0x40 to
 * 0x59. Every value is distinct and below 0x80, so each fits a signed byte as a positive number.
 * Many features come as a GET/SET pair on the receive side, often matched by a like-named TE_SEND
 * code.
 */
package com.hpplay.sdk.sink.feature.telecontrol;

public class TeleCommand {
    // base
    public static final byte TE_RECEIVE_NOTIFY_DONGLE_START = 0x01;
    public static final byte TE_RECEIVE_NOTIFY_DONGLE_STOP = 0x02;
    public static final byte TE_RECEIVE_SET_URL = 0x03;
    public static final byte TE_RECEIVE_START = 0x04;
    public static final byte TE_RECEIVE_PAUSE = 0x05;
    public static final byte TE_RECEIVE_RESUME = 0x06;
    public static final byte TE_RECEIVE_STOP = 0x07;

    //Video
    public static final byte TE_RECEIVE_SET_SPEEDER = 0x08;
    public static final byte TE_RECEIVE_SET_SLOWER = 0x09;
    public static final byte TE_RECEIVE_SET_DRAG = 0x0a;

    //mode
    public static final byte TE_RECEIVE_GET_MODE = 0x0c;
    /**
     * SET_MODE takes the lower code 0x0b and GET_MODE takes 0x0c, the reverse of the declaration
     * order, so match by value rather than by position in the file.
     */
    public static final byte TE_RECEIVE_SET_MODE = 0x0b;

    //Volume
    public static final byte TE_RECEIVE_GET_VOLUME = 0x0e;
    /**
     * As with mode, SET_VOLUME is 0x0d and GET_VOLUME is 0x0e.
     */
    public static final byte TE_RECEIVE_SET_VOLUME = 0x0d;

    //mute
    public static final byte TE_RECEIVE_SET_MUTE = 0x0f;
    /**
     * Mute reverses that pattern: SET_MUTE is 0x0f and GET_MUTE is 0x10.
     */
    public static final byte TE_RECEIVE_GET_MUTE = 0x10;

    //movie name
    public static final byte TE_RECEIVE_GET_FILM_NAME = 0x11;

    //Video playback speed
    public static final byte TE_RECEIVE_SET_PLAY_RATE = 0x12;
    public static final byte TE_RECEIVE_GET_PLAY_RATE = 0x13;

    //Mirror Video Play Mode
    public static final byte TE_RECEIVE_GET_PLAY_MODE = 0x14;

    //Get the playback mirror mode
    public static final byte TE_RECEIVE_GET_MIRROR_MODE = 0x15;
    //Set the mirror mode
    public static final byte TE_RECEIVE_SET_MIRROR_MODE = 0x16;

    //Get drag state
    public static final byte TE_RECEIVE_GET_DRAG_STATE = 0x17;

    //Get playback progress
    public static final byte TE_RECEIVE_GET_PROGRESS = 0x18;

    //Get playback status
    public static final byte TE_RECEIVE_GET_PLAY_STATE = 0x19;

    //Screenshot
    public static final byte TE_RECEIVE_GET_SCREEN = 0x1a;

    //Set the name of the device
    public static final byte TE_RECEIVE_SET_NAME = 0x1b;

    //Get the name of the device
    public static final byte TE_RECEIVE_GET_NAME = 0x1c;

    //Resolution
    public static final byte TE_RECEIVE_SET_RESOLUTION = 0x1d;
    public static final byte TE_RECEIVE_GET_RESOLUTION = 0x1e;
    //Trim settings
    public static final byte TE_RECEIVE_SET_TRIM = 0x1f;
    public static final byte TE_RECEIVE_GET_TRIM = 0x20;

    //Request device information
    public static final byte TE_RECEIVE_GET_INFO = 0x21;

    //version
    public static final byte TE_RECEIVE_GET_VER = 0x22;

    //Upgrade equipment
    public static final byte TE_RECEIVE_UPDATE = 0x23;

    //Unit
    public static final byte TE_RECEIVE_REBOOT = 0x24;
    public static final byte TE_RECEIVE_RESTORE = 0x25;

    //WIFI
    public static final byte TE_RECEIVE_SET_WIFI = 0x26;
    //Get wifi information
    public static final byte TE_RECEIVE_GET_WIFI = 0x27;

    //Language Settings
    public static final byte TE_RECEIVE_LANGUAGE_SETTING = 0x28;
    //Language Obtain
    public static final byte TE_RECEIVE_LANGUAGE_GETTING = 0x29;

    //Heartbeat
    public static final byte TE_RECEIVE_HEART_BEAT = 0x2c;
    //Pass-through
    public static final byte TE_RECEIVE_PASS_THROUGHT = 0x2d;

    /**
     * Outgoing codes start at 0x40, which leaves 0x2e to 0x3f unassigned between the two ranges;
     * 0x2a and 0x2b are also unassigned on the receive side.
     */
    public static final byte TE_SEND_STATE_START = 0x40;
    public static final byte TE_SEND_STATE_PAUSE = 0x41;
    public static final byte TE_SEND_STATE_RESUME = 0x42;
    public static final byte TE_SEND_STATE_STOP = 0x43;


    public static final byte TE_SEND_STATE_MODE = 0x44;
    public static final byte TE_SEND_STATE_VOLUME = 0x45;
    public static final byte TE_SEND_STATE_MUTE = 0x46;
    public static final byte TE_SEND_INFO_FILM_NAME = 0x47;
    public static final byte TE_SEND_INFO_PLAY_RATE = 0x48;
    public static final byte TE_SEND_INFO_PLAY_MODE = 0x49;
    public static final byte TE_SEND_INFO_MIRROR_MODE = 0x4a;
    public static final byte TE_SEND_STATE_DRAG = 0x4b;
    public static final byte TE_SEND_STATE_PROGRESS = 0x4c;
    public static final byte TE_SEND_STATE_PLAY_STATE = 0x4d;
    public static final byte TE_SEND_INFO_SCREEN = 0x4e;
    public static final byte TE_SEND_INFO_NAME = 0x4f;
    public static final byte TE_SEND_INFO_RESOLUTION = 0x50;
    public static final byte TE_SEND_INFO_TRIM = 0x51;
    public static final byte TE_SEND_INFO_INFO = 0x52;
    public static final byte TE_SEND_INFO_VER = 0x53;

    //obtain
    public static final byte TE_SEND_GETTING_LANGUAGE = 0x56;

    /**
     * These are declared after 0x56 but sit numerically before it, so the send range 0x40 to 0x59
     * has no gaps.
     */
    public static final byte TE_SEND_INFO_UPDATE_PRO = 0x54;
    public static final byte TE_SEND_INFO_WIFI = 0x55;
    /**
     * This is a second resolution reply code, distinct from TE_SEND_INFO_RESOLUTION at 0x50.
     */
    public static final byte TE_SEND_INFO_RESOLUTION_V2 = 0x57;

    public static final byte TE_SEND_HEART_BEAT = 0x58;

    /**
     * The (byte) cast leaves 0x59 (89) unchanged because the value already fits the range -128 to
     * 127. A code of 0x80 or more would need the cast and would turn negative; for example, (byte)
     * 0x80 is -128. A new code must also avoid every value already used, or two names could not be
     * told apart.
     */
    public static final byte TE_SEND_PASS_THROUGHT = (byte) 0x59;
}
