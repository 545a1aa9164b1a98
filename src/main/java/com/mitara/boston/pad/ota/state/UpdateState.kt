/*
 * Sealed state base whose subclasses may override the empty action and destroy hooks.
 */
package com.mitara.boston.pad.ota.state

/**
 * Description: Map all update status to a state
 */
sealed class UpdateState {
    open fun action() {

    }

    open fun destroy() {

    }

}
