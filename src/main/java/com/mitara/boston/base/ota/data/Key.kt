package com.mitara.boston.base.ota.data

/**
 * Name of a stored value, typed by the value it holds.
 */
open class Key<T>(val name: String)
