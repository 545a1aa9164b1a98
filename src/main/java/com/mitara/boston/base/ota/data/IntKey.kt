/*
 * A key whose values are nullable Ints, constructed only within this module.
 */
package com.mitara.boston.base.ota.data

class IntKey internal constructor(name: String) : Key<Int?>(name)
