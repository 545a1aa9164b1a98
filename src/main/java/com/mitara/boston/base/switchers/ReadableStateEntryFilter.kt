/*
 * True only for source-to-flow map entries whose key is a ReadableStateSource; being private, it
 * is usable only within this file.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.flow.Flow

private object ReadableStateEntryFilter : (@ParameterName("entry") Map.Entry<EventSource<out Event>, @kotlin.jvm.JvmSuppressWildcards
                              Flow<Event>>) -> Boolean {
    override fun invoke(entry: Map.Entry<EventSource<out Event>, Flow<Event>>): Boolean {
        return entry.key is ReadableStateSource
    }

}
