package net.daldetra.aputils.api

import webapi.ErrorResponse

/**
 * hasUserMessage is true only when built from an ErrorResponse carrying a non-null userMessage.
 */
public class ApiError : Exception {
    public var hasUserMessage: Boolean = false
        private set

    public var userMessage: String? = null
        private set

    public constructor(apiMessage: String) : super(apiMessage)

    public constructor(errorResponse: ErrorResponse) : super(errorResponse.message) {
        hasUserMessage = errorResponse.userMessage != null
        userMessage = errorResponse.userMessage
    }

    public constructor(cause: Throwable) : super(cause)

    /**
     * The text to show the user: the server's userMessage when it sent one, else the message.
     */
    public fun errorMessage(): String? = userMessage ?: message
}
