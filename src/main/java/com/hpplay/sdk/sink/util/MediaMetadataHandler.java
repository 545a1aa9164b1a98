/*
 * SAX handler that collects each element's text and copies title, artist, album and albumArtURI
 * into the given OutParameters. Creator is held aside and becomes the artist at the end only if no
 * artist text arrived.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MediaMetadataHandler extends DefaultHandler {
    private OutParameters parameters;
    private String creator;
    private StringBuilder textBuffer = new StringBuilder();

    public MediaMetadataHandler(OutParameters out) {
        this.parameters = out;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Reset at every start tag, so the buffer holds the innermost element's text; only leaf
        // elements such as title yield clean values.
        textBuffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text may arrive in several chunks, so it is appended rather than assigned.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String content = textBuffer.toString();
        if (TextUtils.isEmpty(content)) return;
        if (TextUtils.isEmpty(localName) && qName != null) {
            // Without namespace processing localName is empty, so the prefix is dropped from
            // qName. "dc:title" gives "title", and a name with no colon stays whole because
            // indexOf returns -1.
            localName = qName.substring(qName.indexOf(':') + 1);
        }
        // A repeated element overwrites the earlier value, so the last one wins.
        if ("title".equals(localName)) {
            parameters.mediaTitle = content;
        } else if ("artist".equals(localName)) {
            parameters.mediaArtist = content;
        } else if ("creator".equals(localName)) {
            creator = content;
        } else if ("album".equals(localName)) {
            parameters.mediaAlbum = content;
        } else if ("albumArtURI".equals(localName)) {
            parameters.mediaAlbumArtURI = content;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        if (!TextUtils.isEmpty(creator) && TextUtils.isEmpty(parameters.mediaArtist)) {
            parameters.mediaArtist = creator;
        }
    }
}
