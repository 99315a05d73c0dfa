/*
 * Suspend function object that ignores its coroutine scope and passes the stored email to the
 * controller's continueWithEmail.
 */
package net.daldetra.android.controller.onboarding

import kotlinx.coroutines.CoroutineScope

internal class OnboardingEmailControllerCheckLoginTypeClosure2x3(
    private val controller: OnboardingEmailController,
    private val email: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.continueWithEmail(email)
    }
}
