/*
 * Routes incoming JSON commands to P2pCommand handlers by numeric type, and decodes JSON replies
 * into Payload classes. Both lookups go through two maps held by this singleton: handlers are
 * added at runtime with addMessageAction, and reply classes are registered in init. The handlers
 * must be added before applyAndResponse receives their types, or those messages produce an empty
 * reply. applyAndResponse builds the JSON object sent back to a requester. parseResponse reads
 * such an object on the other side.
 */
package com.mitara.boston.base.ota.transfer

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.koushikdutta.async.AsyncNetworkSocket
import com.koushikdutta.async.Util
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.ResponseBostonInfoPayload
import com.mitara.boston.base.ota.transfer.payload.ResponseGatewayPayload
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import org.json.JSONObject
import timber.log.Timber

object MessageEventController {
    /**
     * Keys of the request envelope {"type": n, "payload": {...}}.
     */
    const val JSON_TYPE = "type"
    const val JSON_PAYLOAD = "payload"
    /**
     * Codes written under "result". applyAndResponse writes only the failure codes; a successful
     * reply carries just "data".
     */
    const val RESULT_CODE_SUCCESS = 0
    const val RESULT_CODE_FAILED = -1
    const val RESULT_CODE_BODY_MISSING_PARAMETERS = -2
    const val RESPONSE_DATA = "data"
    const val RESPONSE_JSON_RESULT = "result"

    /**
     * Command and reply type codes share one integer range: 7, 8 and 10 name reply payloads, and
     * the other codes name requests.
     */
    const val COMMAND_SEND_OTA = 1
    const val COMMAND_BOSTON_REBOOT = 2
    const val COMMAND_DOWNLOAD_PROGRESS = 3
    const val COMMAND_DOWNLOAD_STATUS_TO_PHONE = 4
    const val COMMAND_UPDATE_STATUS_TO_PHONE = 5
    const val COMMAND_REQUEST_BOSTON_INFO = 6
    const val COMMAND_PING = 11
    const val CASTHAL_COMMAND_SHUTDOWN_JALNENIX = 12
    const val REPLY_EMPTY_CONTENT = 7
    const val DATA_BOSTON_INFO = 8
    const val COMMAND_REQUEST_GATEWAY = 9
    const val REPLY_GATEWAY_INFO = 10

    /**
     * One handler per type. Adding a second command with the same type replaces the first.
     */
    private val actionMap = HashMap<Int, P2pCommand<Payload>>()
    private val payloadMap = HashMap<Int, Class<out Payload>>()

    /**
     * Because these registrations run in init, parseResponse can decode these three reply types as
     * soon as the object is first used.
     */
    init {
        registerResponsePayload(REPLY_EMPTY_CONTENT, EmptyResponsePayload::class.java)
        registerResponsePayload(DATA_BOSTON_INFO, ResponseBostonInfoPayload::class.java)
        registerResponsePayload(REPLY_GATEWAY_INFO, ResponseGatewayPayload::class.java)
    }

    /**
     * A missing "type" yields result -2. A registered handler gets its payload checked and then
     * executed, and a ParametersMissingException from either step also yields -2. Malformed JSON
     * is not caught here and throws to the caller.
     */
    fun applyAndResponse(
        request: AsyncHttpServerRequest? = null,
        json: String
    ): JSONObject {
        Timber.d("MessageEventController apply json: $json")
        val response = JSONObject()
        val jsonObject = JsonParser.parseString(json).asJsonObject
        if (!jsonObject.has(JSON_TYPE)) {
            response.put(RESPONSE_JSON_RESULT, RESULT_CODE_BODY_MISSING_PARAMETERS)
            return response
        }
        val type = jsonObject.get(JSON_TYPE).asInt
        Timber.d("apply messageEvent type: $type")
        var payload: Payload? = null
        val messageAction = getMessageAction(type)
        if (messageAction != null) {
            try {
                // A missing "payload" member gives null here, which is turned into the same
                // missing-parameters result.
                val payloadJson = jsonObject.getAsJsonObject(JSON_PAYLOAD)?.toString()
                    ?: throw ParametersMissingException("payload missing")
                payload = messageAction.execute(messageAction.checkParameter(payloadJson))
            } catch (e: ParametersMissingException) {
                response.put(RESPONSE_JSON_RESULT, RESULT_CODE_BODY_MISSING_PARAMETERS)
                return response
            }
        } else {
             // Only the gateway request is answered without a registered handler. A handler
             // registered for type 9 would be used instead of this branch.
             when (type) {
                COMMAND_REQUEST_GATEWAY -> {
                    // Without an HTTP request there is no socket to read an address from, so the
                    // reply is result -1.
                    if (request == null) {
                        response.put(RESPONSE_JSON_RESULT, RESULT_CODE_FAILED)
                        return response
                    }
                    // The requester's remote address is reported back as the gateway
                    val socket = request.socket
                    // The remote address is only reachable on the wrapped network socket, not on
                    // the request's socket directly.
                    val asyncNetworkSocket = Util.getWrappedSocket(socket, AsyncNetworkSocket::class.java)
                    val socketAddress = (asyncNetworkSocket as AsyncNetworkSocket).remoteAddress
                    val requestIp = socketAddress.address
                    Timber.d("COMMAND_REQUEST_GATEWAY requestIp: ${requestIp.hostAddress}")
                    val gatewayIp = requestIp.hostAddress
                    payload = ResponseGatewayPayload(gatewayIp)
                }
            }
        }
        // An unknown type, or a handler returning null, leaves the reply as an empty object with
        // neither result nor data.
        if (payload != null) {
            // "data" holds the payload's serialized string, which parseResponse later reads back
            // with asString and parses a second time.
            response.put(RESPONSE_DATA, payload.serializeToTransfer())
        }
        return response
    }

    /**
     * Expects "data" to be a JSON-encoded string, for example
     * {"data":"{\"type\":10,\"payload\":{...}}"}. That example decodes the inner payload with Gson
     * into the class registered for 10. It returns null when data or type is absent or the type is
     * unregistered.
     */
    fun parseResponse(json: String): Payload? {
        Timber.d("parseResponse json: $json")
        val jsonObject = JsonParser.parseString(json).asJsonObject
        if (!jsonObject.has(RESPONSE_DATA)) return null
        val responseJsonString = jsonObject.get(RESPONSE_DATA).asString
        val responseJson = JsonParser.parseString(responseJsonString).asJsonObject
        if (!responseJson.has(JSON_TYPE)) return null
        val type = responseJson.get(JSON_TYPE).asInt
        Timber.d("parseResponse type: $type")
        var payload: Payload? = null
        val payloadClas = getPayloadByType(type)
        if (payloadClas != null) {
            payload = Gson().fromJson(responseJson.get(JSON_PAYLOAD), payloadClas)
        }
        return payload
    }

    fun addMessageAction(command: P2pCommand<Payload>) {
        actionMap[command.type()] = command
    }

    fun getMessageAction(commandType: Int): P2pCommand<Payload>? {
        return actionMap[commandType]
    }

    fun registerResponsePayload(type: Int, payload: Class<out Payload>) {
        payloadMap[type] = payload
    }

    fun getPayloadByType(type: Int): Class<out Payload>? {
        return payloadMap[type]
    }
}
