package com.mitara.boston.base.switchers

/**
 * soft ap related state
 */
enum class SoftApState: State {
    DISABLED,
    ENABLED,
    CONNECTING,
    DISCONNECTING,
    CONNECTED,
    ;

    /**
     * Empty companion, present so extensions can be declared on SoftApState.Companion.
     */
    companion object
}
