/*
 * Read-only source of DoubleState values whose starting value is OFF.
 */
package com.mitara.boston.base.switchers

abstract class DoubleStateSource : BaseReadonlyStateSource<DoubleState>(DoubleState.OFF)
