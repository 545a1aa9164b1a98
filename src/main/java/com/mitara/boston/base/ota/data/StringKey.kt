/*
 * Key with a nullable String type, so putting null clears its entry.
 */
package com.mitara.boston.base.ota.data

class StringKey(name:String): Key<String?>(name) {
}
