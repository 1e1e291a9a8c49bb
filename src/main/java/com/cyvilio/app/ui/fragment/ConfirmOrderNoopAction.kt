/*
 * A shared callback whose invoke does nothing, for when no action is needed.
 */
package com.cyvilio.app.ui.fragment

object ConfirmOrderNoopAction : Function0<Unit> {
    override fun invoke() {
    }
}
