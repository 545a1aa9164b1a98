/*
 * Fixes the inherited Key's value type to Boolean and passes the name through unchanged.
 */
package com.mitara.boston.base.ota.data

class BooleanKey(name: String) : Key<Boolean>(name)
