/*
 * A key whose values are nullable Longs, constructed only within this module.
 */
package com.mitara.boston.base.ota.data

class LongKey internal constructor(name: String) : Key<Long?>(name)
