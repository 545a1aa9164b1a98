/*
 * Declares an empty singleton object with no members.
 */
package com.mitara.boston.pad.casthal

object CastHalEventHandler
