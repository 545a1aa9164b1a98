/*
 * Holds the server's message for a finished log upload.
 */
package com.hpplay.sdk.sink.api;

public class UploadLogResult {
    public String msg;
}
