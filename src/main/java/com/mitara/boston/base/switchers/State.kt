package com.mitara.boston.base.switchers

/**
 * Switcher's state
 */
interface State: Event
