package com.mitara.boston.base.ota.utils

import java.io.File
import java.io.FilenameFilter

class UpdateFilter(extensions: String) : FilenameFilter {
    private val mExtension: Array<String>

    init {
        // "zip|bin" gives ["zip", "bin"]; an empty segment, as in "zip|", matches every name.
        mExtension = extensions.split("|").toTypedArray()
    }

    /**
     * Accepts a name that ends with any listed extension, case-sensitive and with no dot check, so
     * "foozip" matches "zip"; "a.bin" passes for "zip|bin".
     */
    override fun accept(dir: File, name: String): Boolean {
        for (ext in mExtension) {
            if (name.endsWith(ext)) {
                return true
            }
        }
        return false
    }
}
