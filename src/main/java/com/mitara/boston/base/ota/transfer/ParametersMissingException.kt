/*
 * Thrown for missing command parameters; applyAndResponse turns it into result -2.
 */
package com.mitara.boston.base.ota.transfer

class ParametersMissingException(msg : String): IllegalArgumentException(msg)
