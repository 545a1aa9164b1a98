/*
 * Declares an empty marker type that event and state types implement.
 */
package com.mitara.boston.base.switchers

interface Event {
}
