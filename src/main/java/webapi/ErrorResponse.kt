package webapi

/**
 * The error body the server answers a failed call with: message tells the app what failed, and
 * userMessage, when present, is text meant for the user.
 */
class ErrorResponse(val message: String?, val userMessage: String?)
