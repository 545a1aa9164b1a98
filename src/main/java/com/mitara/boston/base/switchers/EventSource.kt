package com.mitara.boston.base.switchers

import kotlinx.coroutines.flow.Flow

/**
 * Abstract data source emit event
 */
interface EventSource<out E: Event> {
    /**
     * get event flow from source
     */
    val events: Flow<E>
}
