/*
 * Suspend function object that shows a login error on the controller: an ApiError supplies its own
 * message, and any other exception gets a fixed retry prompt.
 */
package net.daldetra.android.controller.onboarding

import kotlinx.coroutines.CoroutineScope
import net.daldetra.aputils.api.ApiError

internal class OnboardingEmailControllerShowLoginErrorClosure2(
    private val error: Exception,
    private val controller: OnboardingEmailController
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.showError(when (error) {
            is ApiError -> error.errorMessage()
            else -> "Error logging in. Please try again"
        })
    }
}
