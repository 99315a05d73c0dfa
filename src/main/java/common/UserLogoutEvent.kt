package common

/**
 * Posted when the stored user is cleared.
 */
class UserLogoutEvent
