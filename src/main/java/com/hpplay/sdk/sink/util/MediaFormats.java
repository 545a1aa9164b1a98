/*
 * Classifies media files by extension. A static table maps upper-case extensions without the dot
 * to numeric type codes, and the code's numeric range decides audio, video, image or playlist. The
 * table and SUPPORTED_FORMATS are filled once in the static initializer, which completes before
 * any static method here runs. The *FileName methods ignore the table and test the name for
 * dotted, question-mark-terminated substrings instead.
 */
package com.hpplay.sdk.sink.util;

import java.util.HashMap;
import java.util.Iterator;

public class MediaFormats {
    /**
     * Codes are grouped by category in blocks of ten: audio 1 to 8 plus 11 to 13, video 21 to 25,
     * image 31 to 36, playlist 41 to 43.
     */
    public static final int AUDIO_TYPE_MP3 = 1;
    public static final int AUDIO_TYPE_M4A = 2;
    public static final int AUDIO_TYPE_WAV = 3;
    public static final int AUDIO_TYPE_AMR = 4;
    public static final int AUDIO_TYPE_AWB = 5;
    public static final int AUDIO_TYPE_WMA = 6;
    public static final int AUDIO_TYPE_OGG = 7;
    public static final int AUDIO_TYPE_AAC = 8;
    public static final int MIDI_TYPE = 11;
    public static final int SMF_TYPE = 12;
    public static final int IMY_TYPE = 13;
    public static final int VIDEO_TYPE_MP4 = 21;
    public static final int VIDEO_TYPE_M4V = 22;
    public static final int VIDEO_TYPE_3GP = 23;
    public static final int VIDEO_TYPE_3G2 = 24;
    public static final int VIDEO_TYPE_WMV = 25;
    public static final int IMAGE_TYPE_JPG = 31;
    public static final int IMAGE_TYPE_GIF = 32;
    public static final int IMAGE_TYPE_PNG = 33;
    public static final int IMAGE_TYPE_BMP = 34;
    public static final int IMAGE_TYPE_WBMP = 35;
    public static final int IMAGE_TYPE_WEBP = 36;
    /**
     * The is*Type tests rely on each category's codes being contiguous. A new code must fall
     * inside its category's MIN and MAX, or the bounds must be widened. For example, SMF_TYPE 12
     * counts as audio only because it lies between 11 and 13.
     */
    private static final int AUDIO_TYPE_MIN = AUDIO_TYPE_MP3;
    private static final int AUDIO_TYPE_MAX = AUDIO_TYPE_AAC;
    private static final int AUDIO_MIDI_TYPE_MIN = MIDI_TYPE;
    private static final int AUDIO_MIDI_TYPE_MAX = IMY_TYPE;
    private static final int VIDEO_TYPE_MIN = VIDEO_TYPE_MP4;
    private static final int VIDEO_TYPE_MAX = VIDEO_TYPE_WMV;
    private static final int IMAGE_TYPE_MIN = IMAGE_TYPE_JPG;
    private static final int IMAGE_TYPE_MAX = IMAGE_TYPE_WEBP;
    /**
     * Written as literals, these bounds equal PLAYLIST_TYPE_M3U and PLAYLIST_TYPE_WPL declared
     * below.
     */
    private static final int PLAYLIST_TYPE_MIN = 41;
    private static final int PLAYLIST_TYPE_MAX = 43;
    public static final String MP3_EXTENSION = ".MP3?";
    public static final String M4A_EXTENSION = ".M4A?";
    public static final String WAV_EXTENSION = ".WAV?";
    public static final String AMR_EXTENSION = ".AMR?";
    public static final String AWB_EXTENSION = ".AWB?";
    public static final String WMA_EXTENSION = ".WMA?";
    public static final String OGG_EXTENSION = ".OGG?";
    public static final String JPG_EXTENSION = ".JPG?";
    public static final String JPEG_EXTENSION = ".JPEG?";
    public static final String GIF_EXTENSION = ".GIF?";
    public static final String PNG_EXTENSION = ".PNG?";
    public static final String BMP_EXTENSION = ".BMP?";
    public static final String WBMP_EXTENSION = ".WBMP?";
    public static final String WEBP_EXTENSION = ".WEBP?";

    public static final String UNKNOWN_VALUE = "<unknown>";
    public static final int PLAYLIST_TYPE_M3U = 41;
    public static final int PLAYLIST_TYPE_PLS = 42;
    public static final int PLAYLIST_TYPE_WPL = 43;

    /**
     * Comma-joined list of every registered key; its order follows HashMap iteration, not
     * registration order.
     */
    public static String SUPPORTED_FORMATS = null;

    /**
     * A second registration of the same key replaces the first.
     */
    private static HashMap<String, FormatInfo> FORMAT_MAP = new HashMap<>();

    static void registerFormat(String extension, int type) {
        FORMAT_MAP.put(extension, new FormatInfo(type));
    }

    /**
     * Codes 9 and 10 fall in neither audio range.
     */
    public static boolean isAudioType(int type) {
        return (type >= AUDIO_TYPE_MIN && type <= AUDIO_TYPE_MAX)
                || (type >= AUDIO_MIDI_TYPE_MIN && type <= AUDIO_MIDI_TYPE_MAX);
    }

    public static boolean isVideoType(int type) {
        return (type >= VIDEO_TYPE_MIN && type <= VIDEO_TYPE_MAX);
    }

    public static boolean isImageType(int type) {
        return (type >= IMAGE_TYPE_MIN && type <= IMAGE_TYPE_MAX);
    }

    public static boolean isPlaylistType(int type) {
        return (type >= PLAYLIST_TYPE_MIN && type <= PLAYLIST_TYPE_MAX);
    }

    /**
     * Upper-cases the text after the last dot and looks it up; there is no result without a dot or
     * for an unregistered extension. "clip.final.Mp4" gives MP4 and VIDEO_TYPE_MP4, but
     * "a.mp4?x=1" gives "MP4?X=1" and null. A null fileName throws, which is why the is*File
     * wrappers check it first.
     */
    public static FormatInfo findFormat(String fileName) {
        int lastDot = fileName.lastIndexOf(".");
        return lastDot < 0 ? null : FORMAT_MAP.get(fileName.substring(lastDot + 1).toUpperCase());
    }

    /**
     * False for a null name, a missing or unregistered extension, or an extension of another
     * category.
     */
    public static boolean isVideoFile(String fileName) {
        boolean result = false;
        if (fileName != null) {
            FormatInfo format = findFormat(fileName);
            if (format != null) {
                result = MediaFormats.isVideoType(format.formatType);
            }
        }
        return result;
    }

    public static boolean isAudioFile(String fileName) {
        boolean result = false;
        if (fileName != null) {
            FormatInfo format = findFormat(fileName);
            if (format != null) {
                result = MediaFormats.isAudioType(format.formatType);
            }
        }
        return result;
    }

    /**
     * fileName must be non-null. Only the seven dotted audio constants are tested, so AAC and the
     * MIDI-family names are not matched here, though isAudioFile accepts them.
     */
    public static boolean isAudioFileName(String fileName) {
        fileName = fileName.toUpperCase();
        return fileName.contains(MediaFormats.MP3_EXTENSION) || fileName.contains(MediaFormats.M4A_EXTENSION) ||
                fileName.contains(MediaFormats.AMR_EXTENSION) || fileName.contains(MediaFormats.AWB_EXTENSION) ||
                fileName.contains(MediaFormats.OGG_EXTENSION) || fileName.contains(MediaFormats.WAV_EXTENSION) ||
                fileName.contains(MediaFormats.WMA_EXTENSION);
    }

    public static boolean isImageFile(String fileName) {
        boolean result = false;
        if (fileName != null) {
            FormatInfo format = findFormat(fileName);
            if (format != null) {
                result = isImageType(format.formatType);
            }
        }
        return result;
    }

    /**
     * Same substring rule as isAudioFileName; ".JPG?" and ".JPEG?" need separate tests because
     * neither contains the other.
     */
    public static boolean isImageFileName(String fileName) {
        fileName = fileName.toUpperCase();
        return fileName.contains(MediaFormats.JPG_EXTENSION) || fileName.contains(MediaFormats.JPEG_EXTENSION) ||
                fileName.contains(MediaFormats.GIF_EXTENSION) || fileName.contains(MediaFormats.PNG_EXTENSION) ||
                fileName.contains(MediaFormats.BMP_EXTENSION) || fileName.contains(MediaFormats.WBMP_EXTENSION) ||
                fileName.contains(MediaFormats.WEBP_EXTENSION);
    }

    static {
        // Several extensions share one code: MID, XMF and RTTTL all map to MIDI_TYPE, 3GPP to
        // VIDEO_TYPE_3GP and JPEG to IMAGE_TYPE_JPG, so a type alone cannot recover the extension.
        registerFormat("MP3", AUDIO_TYPE_MP3);
        registerFormat("M4A", AUDIO_TYPE_M4A);
        registerFormat("WAV", AUDIO_TYPE_WAV);
        registerFormat("AMR", AUDIO_TYPE_AMR);
        registerFormat("AWB", AUDIO_TYPE_AWB);
        registerFormat("WMA", AUDIO_TYPE_WMA);
        registerFormat("OGG", AUDIO_TYPE_OGG);
        registerFormat("AAC", AUDIO_TYPE_AAC);
        registerFormat("MID", MIDI_TYPE);
        registerFormat("XMF", MIDI_TYPE);
        registerFormat("RTTTL", MIDI_TYPE);
        registerFormat("SMF", SMF_TYPE);
        registerFormat("IMY", IMY_TYPE);

        registerFormat("MP4", VIDEO_TYPE_MP4);
        registerFormat("M4V", VIDEO_TYPE_M4V);
        registerFormat("3GP", VIDEO_TYPE_3GP);
        registerFormat("3GPP", VIDEO_TYPE_3GP);
        registerFormat("3G2", VIDEO_TYPE_3G2);
        registerFormat("3GPP2", VIDEO_TYPE_3G2);
        registerFormat("WMV", VIDEO_TYPE_WMV);

        registerFormat("JPG", IMAGE_TYPE_JPG);
        registerFormat("JPEG", IMAGE_TYPE_JPG);
        registerFormat("GIF", IMAGE_TYPE_GIF);
        registerFormat("PNG", IMAGE_TYPE_PNG);
        registerFormat("BMP", IMAGE_TYPE_BMP);
        registerFormat("WBMP", IMAGE_TYPE_WBMP);
        registerFormat("WEBP", IMAGE_TYPE_WEBP);

        registerFormat("M3U", PLAYLIST_TYPE_M3U);
        registerFormat("PLS", PLAYLIST_TYPE_PLS);
        registerFormat("WPL", PLAYLIST_TYPE_WPL);

        // Built after all 30 registrations; a comma goes only before a non-first key, so there is
        // no leading or trailing comma.
        StringBuilder buffer = new StringBuilder();
        Iterator iterator = FORMAT_MAP.keySet().iterator();
        while (iterator.hasNext()) {
            if (buffer.length() > 0) {
                buffer.append(',');
            }
            buffer.append((String) iterator.next());
        }
        SUPPORTED_FORMATS = buffer.toString();
    }
}
