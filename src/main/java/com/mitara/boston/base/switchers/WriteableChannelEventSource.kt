/*
 * Extends ChannelEventSource with an overridable trigger hook that does nothing by default.
 */
package com.mitara.boston.base.switchers

open class WriteableChannelEventSource<E : Event>(tag: String) : ChannelEventSource<E>(tag) {

    open fun trigger(state: DoubleState) {
    }
}
