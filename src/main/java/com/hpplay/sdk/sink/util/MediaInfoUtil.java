/*
 * Fills an OutParameters' album, title, artist and album-art fields from metadata sent with a
 * cast. The parser depends on the protocol code: SAX over XML for 5, a tagged binary block for 2,
 * and a MediaBean lookup for anything else. On every branch the raw mediaAssets bytes are then
 * dropped, and the object is passed to the active player control when one exists.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MediaInfoUtil {
    private static final String TAG = "MediaAssetsParser";
    /**
     * Removed as exact text before parsing, so only this precise attribute order and spacing
     * matches.
     */
    private static final String DIDL_ITEM_HEADER = "<item id=\"\"" + "parentID=\"-1\"" + "restricted=\"1\">";

    public static void updateMediaInfo(Context context, OutParameters out) {
        if (out == null) {
            SinkLog.i(TAG, "parserMediaAssets ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "parserMediaAssets playInfo out:" + System.identityHashCode(out));
        switch (out.protocol) {
            case 5:
                parseXmlAssets(out);
                break;
            // Protocol 2 with what 303 skips parsing, but still clears mediaAssets and pushes the
            // update.
            case 2:
                if (out.what != 303)
                    parseMlitAssets(out);
                break;
            default:
                fillFromMediaBean(context, out);
                break;
        }
        // Cleared on every path, so a second call for the same object finds no bytes and keeps the
        // fields set by the first.
        out.mediaAssets = null;
        SinkLog.i(TAG, "parserMediaAssets album: " + out.mediaAlbum + " title: " + out.mediaTitle + " artist:" + out.mediaArtist + " url:" + out.mediaAlbumArtURI);
        if (Session.getInstance().getPlayerActiveControl() != null) {
            Session.getInstance().getPlayerActiveControl().updateMediaAssets(out);
        }
    }

    private static void parseXmlAssets(OutParameters out) {
        if (out.mediaAssets == null || out.mediaAssets.length <= 0) return;
        InputStream input = null;
        try {
            String content = new String(out.mediaAssets);
            if (content.contains(DIDL_ITEM_HEADER))
                content = content.replace(DIDL_ITEM_HEADER, "");
            input = new ByteArrayInputStream(content.getBytes());
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // When supported, these stop the parser from resolving external general and
                // parameter entities.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // not every parser supports these features
            }
            SAXParser parser = factory.newSAXParser();
            MediaMetadataHandler handler = new MediaMetadataHandler(out);
            parser.parse(input, handler);
        } catch (Exception e) {
            // An error part-way through keeps any fields the handler already set.
            SinkLog.w(TAG, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * Expected layout: the 4-byte tag "mlit" and 4 skipped bytes, then records made of a 4-byte
     * tag, a 4-byte big-endian length and that many value bytes, up to the array's end.
     */
    private static void parseMlitAssets(OutParameters out) {
        if (out.mediaAssets == null || out.mediaAssets.length <= 0) return;
        try {
            byte[] data = out.mediaAssets;
            byte[] cache = new byte[4];
            System.arraycopy(data, 0, cache, 0, 4);
            if (!"mlit".equals(new String(cache))) {
                SinkLog.i(TAG, "parserLelinkFP ignore, not mlit");
                return;
            }
            int index = 8;
            // flag and value are parallel, so entry i of one belongs to entry i of the other, with
            // the "mlit" placeholder at 0.
            Vector<String> flag = new Vector<String>();
            Vector<String> value = new Vector<String>();
            flag.add("mlit");
            value.addElement(" ");
            // A truncated record throws inside the loop; because outputs are assigned only after
            // it, none of them change.
            do {
                System.arraycopy(data, index, cache, 0, 4);
                flag.addElement(new String(cache));
                // Masking after each shift stops sign extension, so 00 00 01 2C gives 300. A first
                // byte of 0x80 or more makes len negative, which is stored like an empty record.
                int len = ((data[index + 4]) << 24 & 0xff000000)
                        + ((data[index + 5]) << 16 & 0xff0000)
                        + ((data[index + 6]) << 8 & 0xff00)
                        + (data[index + 7] & 0xff);
                // Example: at index 8, tag "minm" with length 5 and then "Hello" stores Hello
                // under minm, moving index from 8 to 16 to 21.
                index += 8;
                if (len > 0) {
                    byte[] valueBytes = new byte[len];
                    System.arraycopy(data, index, valueBytes, 0, valueBytes.length);
                    value.addElement(new String(valueBytes));
                    index += len;
                } else {
                    value.addElement(" ");
                }
            } while (data.length > index);

            // indexOf takes the first record with the tag, so later duplicates are ignored.
            int pos = flag.indexOf("asal");
            if (pos >= 0) out.mediaAlbum = value.elementAt(pos);
            pos = flag.indexOf("minm");
            if (pos >= 0) out.mediaTitle = value.elementAt(pos);
            pos = flag.indexOf("asar");
            if (pos >= 0) out.mediaArtist = value.elementAt(pos);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private static void fillFromMediaBean(Context context, OutParameters out) {
        // Only castType 1 with a non-empty urlID is looked up; other casts leave the fields as
        // they are.
        if (out.castType == 1 && !TextUtils.isEmpty(out.urlID)) {
            MediaBean bean = Session.getInstance().getParser(context).getMediaBean(out.urlID);
            if (bean != null) {
                out.mediaTitle = bean.name;
                out.mediaArtist = bean.actor;
            }
        }
    }
}
