// Stand-in for the cast SDK's native library liblelink (protocol.Bridge's native methods), which
// cannot be had here: a Robolectric shadow, registered in src/test/resources/robolectric.properties.
package com.hpplay.sdk.sink.protocol;

import org.robolectric.annotation.Implements;

@Implements(Bridge.class)
public class ShadowBridge {
}
