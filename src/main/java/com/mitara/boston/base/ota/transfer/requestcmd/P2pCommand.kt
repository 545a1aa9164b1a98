/*
 * Contract for a command. checkParameter turns the JSON payload into a typed T or throws
 * ParametersMissingException, and that T is what execute accepts.
 */
package com.mitara.boston.base.ota.transfer.requestcmd

import com.mitara.boston.base.ota.transfer.ParametersMissingException
import com.mitara.boston.base.ota.transfer.payload.Payload

interface P2pCommand<T : Payload> {

    @Throws(ParametersMissingException::class)
    fun checkParameter(jsonPayload: String): T

    fun execute(payload: T): Payload

    fun type(): Int
}
