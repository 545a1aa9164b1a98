/*
 * Merges several downloaded HLS ad playlists into one local playlist so they play as a single
 * stream. concatM3U8Files finds each ad's file by the same URL-to-path rule M3U8Downloader uses,
 * then parseM3u8File strips each file's header and footer tags and notes its longest segment. It
 * writes one shared header, the bodies split by discontinuity markers, and a closing tag to
 * video.m3u8. The listener then gets the first ad, pointed at a local HTTP URL for that file and
 * carrying the summed play time; on a write failure it gets the first ad unchanged.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean.DataBean;
import com.hpplay.sdk.sink.service.LelinkHttpServer;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class M3U8Concatenator {
    private final String tag = "AD_M3U8Concat";
    private ConcatListener listener;

    /**
     * Used after every line written and copied, so the merged file keeps the platform's line
     * ending.
     */
    private final String lineSeparator = SinkUtils.getLineSeparator();
    /**
     * Matches a line that starts with '#' and has a colon somewhere after it; parseExtinf uses it
     * to decide whether an #EXTINF line can be parsed.
     */
    private final String durationPattern = "^#(.*):.*";

    public void setListener(ConcatListener listener) {
        this.listener = listener;
    }

    /**
     * The files must already be on disk at the paths M3U8Downloader writes to, or their bodies
     * will be missing from the result.
     */
    public void concatM3U8Files(List<DataBean> adList) {
        SinkLog.i(tag, "concatM3U8File");
        List<M3u8Content> m3u8List = new ArrayList<>();
        for (DataBean video : adList) {
            File file = getM3u8FileByUrl(video.surl);
            M3u8Content m3u8 = parseM3u8File(file);
            m3u8List.add(m3u8);
        }
        if (m3u8List.isEmpty()) {
            SinkLog.i(tag, "concatM3U8File error,cause: m3u8List is empty");
            if (listener != null) {
                listener.onConcat(adList.get(0));
            }
            return;
        }

        StringBuilder m3u8 = new StringBuilder();
        // A single header replaces the per-file headers that isContentLine drops. The target
        // duration is the largest rounded segment length across all inputs, because HLS needs it
        // to cover every segment.
        m3u8.append("#EXTM3U").append(lineSeparator).append("#EXT-X-VERSION:3").append(lineSeparator)
                .append("#EXT-X-TARGETDURATION:").append(getTargetDuration(m3u8List)).append(lineSeparator)
                .append("#EXT-X-MEDIA-SEQUENCE:0").append(lineSeparator);

        int m3u8Size = m3u8List.size();
        for (int i = 0; i < m3u8Size; i++) {
            // A discontinuity tag goes before every playlist but the first, so the player resets
            // timing and decoding at each ad boundary.
            if (i != 0) {
                m3u8.append("#EXT-X-DISCONTINUITY").append(lineSeparator);
            }
            m3u8.append(m3u8List.get(i).content);
        }
        m3u8.append("#EXT-X-ENDLIST");

        FileWriter fileWriter = null;
        File newM3U8 = createConcatFile();
        try {
            fileWriter = new FileWriter(newM3U8);
            fileWriter.write(m3u8.toString());
            fileWriter.flush();
        } catch (Exception e) {
            SinkLog.w(tag, "createM3u8 write m3u8 error " + e);
            if (listener != null) {
                listener.onConcat(adList.get(0));
            }
            return;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    SinkLog.w(tag, "createM3u8 close FileWriter m3u8 " + e);
                }
            }
        }


        if (listener != null) {
            SinkLog.i(tag, "concatM3U8File finish,play ad");
            // Only the first ad is passed on; it stands for the whole merged stream.
            DataBean ad = adList.get(0);
            // The local file is served through LelinkHttpServer so the player can load it by URL.
            ad.surl = LelinkHttpServer.buildLocalUrl(newM3U8.getAbsolutePath());
            SinkLog.i(tag, "concatM3U8File file url:" + ad.surl);
            ad.pt = 1;
            // The total play time of the video ads, e.g. lse 15 and 30 gives 45.
            ad.lse = getMaxPlayTime(adList);
            listener.onConcat(ad);
        }
    }

    private File createConcatFile() {
        // Prefers the sdcard_file directory when it exists and otherwise uses data_file. The name
        // is fixed, so each merge overwrites the previous video.m3u8.
        File parent = new File(ContextPath.getPath("sdcard_file"));
        if (parent.exists()) {
            SinkLog.i(tag, "createConcatM3U8File sdcard m3u8 file");
        } else {
            SinkLog.i(tag, "createConcatM3U8File data m3u8 file");
            parent = new File(ContextPath.getPath("data_file"));
        }
        File file = new File(parent, "video.m3u8");
        SinkLog.i(tag, "createConcatM3U8File filePath：" + file.getAbsolutePath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        return file;
    }


    private String getM3u8Dir() {
        // Tries an m3u8 folder under sdcard_file first and falls back to data_file. It returns
        // null only if neither folder exists or can be created.
        File file = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            file = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    private File getM3u8FileByUrl(String url) {
        String dir = getM3u8Dir();
        if (!TextUtils.isEmpty(dir)) {
            try {
                // The file name keeps the leading slash; for example, ".../x/ad1.m3u8" gives
                // "/ad1.m3u8", which File resolves under dir.
                int start = url.lastIndexOf("/");
                String fileName = url.substring(start, url.length());
                return new File(dir, fileName);
            } catch (Exception e) {
                SinkLog.w(tag, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    private int getMaxPlayTime(List<DataBean> list) {
        int sumPlayTime = 0;
        if (list == null || list.isEmpty()) {
            return sumPlayTime;
        }
        for (DataBean video : list) {
            // Only entries with t equal to 2 count; others are skipped.
            if (video.t != 2) {
                SinkLog.w(tag, "getMaxPlayTime ignore,not video");
                continue;
            }
            // A video with no positive lse makes the whole result 0 instead of a partial sum.
            if (video.lse <= 0) {
                return 0;
            }
            sumPlayTime += video.lse;
        }
        return sumPlayTime;
    }

    /**
     * Returns the largest segment duration of the given playlists, or null if there are none.
     */
    private String getTargetDuration(List<M3u8Content> list) {
        String duration = null;
        if (list != null && !list.isEmpty()) {
            int maxDuration = 0;
            for (M3u8Content content : list) {
                // Keeps the largest value; durations 6 and 10 give "10".
                maxDuration = maxDuration < content.duration ? content.duration : maxDuration;
            }
            duration = "" + maxDuration;
        }
        return duration;
    }

    private M3u8Content parseM3u8File(File file) {
        String line;
        M3u8Content m3u8Content = new M3u8Content();
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            float maxDuration = 0;
            StringBuilder content = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (isContentLine(line)) {
                    content.append(line).append(lineSeparator);
                    // Only #EXTINF lines carry segment lengths; other kept lines, such as segment
                    // URIs, are copied as they are.
                    if (line.contains("#EXTINF")) {
                        float tempDuration = parseExtinf(line);
                        // parseExtinf returns -1 for lines it cannot read, and that never beats
                        // the starting value of 0.
                        maxDuration = maxDuration < tempDuration ? tempDuration : maxDuration;
                    }
                }
            }
            m3u8Content.content = content.toString();
            // Rounds half up, so 9.6 becomes 10 and 9.4 becomes 9.
            m3u8Content.duration = (int) (maxDuration + 0.5);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }
            }
        }
        return m3u8Content;
    }

    private boolean isContentLine(String line) {
        // Drops the playlist-level tags, which must appear only once in the merged file. Segment,
        // key and other tags pass through.
        return !line.contains("EXTM3U")
                && !line.contains("EXT-X-VERSION")
                && !line.contains("EXT-X-TARGETDURATION")
                && !line.contains("EXT-X-MEDIA-SEQUENCE")
                && !line.contains("EXT-X-ENDLIST");
    }


    private float parseExtinf(String line) {
        if (line.contains("#EXTINF") && Pattern.compile(durationPattern).matcher(line).find()) {
            // Strips the tag name, colons and commas, so "#EXTINF:9.6," leaves "9.6" and parses to
            // 9.6.
            line = line.replace("#EXTINF", "").replace(":", "").replace(",", "").trim();
            return Float.parseFloat(line);
        }
        return -1;
    }
}
