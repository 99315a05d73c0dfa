/*
 * Sealed exception hierarchy, so a when over it can be exhaustive: two data-free singletons and
 * four classes each holding one nullable private field.
 */
package net.daldetra.apcore

/**
 * Errors raised by ride mode.
 */
sealed class RideModeError : Exception() {
    /**
     * Shared instance; its stack trace is captured once, at creation.
     */
    object TimeoutNoFix : RideModeError()

    object NotAuthorized : RideModeError()

    class LocationError protected constructor() : RideModeError() {
        private var error : Error? = null
    }

    class DataError protected constructor() : RideModeError() {
        private var error : Error? = null
    }

    class InitError protected constructor() : RideModeError() {
        private var reason : String? = null
    }

    class BaseUseError protected constructor() : RideModeError() {
        private var reason : String? = null
    }
}
