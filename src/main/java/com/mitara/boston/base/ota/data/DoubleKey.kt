/*
 * Fixes the inherited Key's value type to Double and passes the name through unchanged.
 */
package com.mitara.boston.base.ota.data

class DoubleKey(name: String) : Key<Double>(name)
