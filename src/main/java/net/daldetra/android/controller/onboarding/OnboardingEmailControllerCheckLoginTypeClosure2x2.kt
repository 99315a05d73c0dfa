/*
 * Suspend function object that ignores its coroutine scope and makes the controller open the next
 * screen for the stored email.
 */
package net.daldetra.android.controller.onboarding

import kotlinx.coroutines.CoroutineScope

internal class OnboardingEmailControllerCheckLoginTypeClosure2x2(
    private val controller: OnboardingEmailController,
    private val email: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.openNextScreen(email = email)
    }
}
