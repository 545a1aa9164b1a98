/*
 * Declares an empty class that has no members or behavior.
 */
package com.mitara.boston.pad.ota.service

class UpdateEngineController {

}
