/*
 * Eight-value state enum running from OFF through CASTING to DISCONNECTED, with an empty
 * companion.
 */
package com.mitara.boston.base.switchers

enum class JalneNixState : State {
    OFF, BINDING, BOUND, CONNECTING, CONNECTED, CASTING, STOPPED, DISCONNECTED;

    companion object {}
}
