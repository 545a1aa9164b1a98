/*
 * Classifies a url as image, audio or video by the extension at the end of its path. The extension
 * is found once per call by stripping the query and taking the text after the last dot of the last
 * path segment, lower-cased. The *Url checks compare it with fixed lists, isPictureUrl and
 * isMusicUrl go through the platform MIME map, and isVideoUrl accepts either.
 */
package com.hpplay.sdk.sink.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Guesses the media kind of a url from its file extension: the *Url checks match the SDK's own
 * extension lists, isPictureUrl and isMusicUrl ask the platform's MIME map.
 */
public class UrlTypeUtil {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "m4a", "flac", "wav", "ogg", "wma", "ape", "amr");
    private static final List<String> VIDEO = Arrays.asList("mp4", "m3u8", "ts", "mkv", "avi", "mov", "flv", "wmv",
            "3gp", "webm", "rmvb", "m4v", "mpg", "mpeg");

    /**
     * Cuts the query at the first '?' before looking for the dot.
     */
    private static String extension(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so ".../a.b/video" has no extension.
        // "/v/movie.MP4?t=1" gives "mp4".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String mime(String url) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(url));
        // Extensions the MIME map does not know give "", so the startsWith checks are simply
        // false.
        return type == null ? "" : type;
    }

    public static boolean isImageUrl(String url) {
        return IMAGE.contains(extension(url));
    }

    public static boolean isPictureUrl(String url) {
        return mime(url).startsWith("image/");
    }

    public static boolean isAudioUrl(String url) {
        return AUDIO.contains(extension(url));
    }

    public static boolean isMusicUrl(String url) {
        return mime(url).startsWith("audio/");
    }

    public static boolean isVideoUrl(String url) {
        // Accepts either the fixed list or any video/ MIME type, so it is broader than the image
        // and audio list checks.
        return VIDEO.contains(extension(url)) || mime(url).startsWith("video/");
    }
}
