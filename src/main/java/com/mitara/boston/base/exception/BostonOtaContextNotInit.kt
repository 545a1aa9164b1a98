/*
 * Declares an IllegalStateException subtype carrying only its constructor message.
 */
package com.mitara.boston.base.exception

class BostonOtaContextNotInit(msg: String) : IllegalStateException(msg)
