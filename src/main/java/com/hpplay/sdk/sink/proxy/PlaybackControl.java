/*
 * Contract for controlling playback: named string, int and boolean options, named counters that
 * can be set, updated and read, a source, progress reports and a reset.
 */
package com.hpplay.sdk.sink.proxy;

public interface PlaybackControl {
    void clearOption(String str);

    int getCounter(String str);

    int getIntOption(String str);

    boolean hasOption(String str);

    void removeOption(String str);

    void reportProgress(String str, String str2, float f, String str3, String str4, String str5);

    void reset();

    void selectOption(String str);

    void setBoolOption(String str, boolean z);

    void setCounter(String str, int i);

    void setIntOption(String str, int i);

    void setOption(String str, String str2, String str3);

    void setSource(String str);

    void updateCounter(String str, int i);
}
