package net.daldetra.aputils.api

import webapi.ErrorResponse

/**
 * hasUserMessage is true only when built from an ErrorResponse carrying a non-null userMessage.
 */
public class ApiError : Exception {
    public var hasUserMessage: Boolean = false
        private set

    public constructor(apiMessage: String) : super(apiMessage)

    public constructor(errorResponse: ErrorResponse) : super(errorResponse.message) {
        hasUserMessage = errorResponse.userMessage != null
    }

    public constructor(cause: Throwable) : super(cause)
}
