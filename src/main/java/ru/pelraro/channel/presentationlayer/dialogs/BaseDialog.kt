package ru.pelraro.channel.presentationlayer.dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialogFragment
import ru.pelraro.channel.logger.RemoteLogHolder

abstract class BaseDialog : AppCompatDialogFragment(), DismissibleDialog {
    /**
     * While this is null, dismissal unregisters nothing.
     */
    private var listener: DismissListenerRegistry? = null

    /**
     * A dialog destination on top leaves through its navigation (popIfTopDestination, which
     * dismisses it again here); otherwise avoids the exception plain dismiss throws after state is
     * saved.
     */
    override fun dismiss() {
        if (!popIfTopDestination(this)) dismissAllowingStateLoss()
    }

    open fun dismissSafely() {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Does nothing when no listener was set.
        listener?.removeDismissListener(this)
    }

    override fun onStart() {
        super.onStart()

        RemoteLogHolder.log("BaseDialog", "Start BaseDialog: $tag")
    }

    override fun onStop() {
        super.onStop()

        RemoteLogHolder.log("BaseDialog", "Stop BaseDialog: $tag")
    }

    companion object {
    }
}
