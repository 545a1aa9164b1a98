/*
 * Plain holder: content and contents hold Content objects, each carrying its text in one string
 * field.
 */
package com.hpplay.sdk.sink.cloud;

import java.util.List;

/**
 * Texts of requested resource positions: contents in the order the codes were asked for, content
 * the first of them.
 */
public class SourceInfoBean {
    public Content content;
    public List<Content> contents;

    public static class Content {
        public String content;
    }
}
