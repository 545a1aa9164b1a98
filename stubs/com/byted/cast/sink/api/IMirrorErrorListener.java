// Stand-in for com.byted.cast.sink.api.IMirrorErrorListener of the ByteLink cast SDK (closed SDK, not
// served by any registry).
package com.byted.cast.sink.api;

public interface IMirrorErrorListener {
    void onMirrorError(int what, int extra);
}
