/*
 * Exception carrying a message that describes a failed OTA transfer.
 */
package com.mitara.boston.base.ota.transfer

class TransferOTAErrorException(message : String) : Exception(message)
