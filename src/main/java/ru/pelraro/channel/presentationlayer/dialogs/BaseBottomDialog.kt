package ru.pelraro.channel.presentationlayer.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import ru.pelraro.channel.logger.RemoteLogHolder

abstract class BaseBottomDialog : BottomSheetDialogFragment(), DismissibleDialog {
    /**
     * A dialog destination on top leaves through its navigation (popIfTopDestination), which
     * dismisses it again here; otherwise routed to dismissAllowingStateLoss, so dismissing after
     * state is saved does not throw.
     */
    override fun dismiss() {
        if (!popIfTopDestination(this)) dismissAllowingStateLoss()
    }

    protected val behavior: BottomSheetBehavior<FrameLayout>
        get() {
            // Throws if the dialog is null or is not a BottomSheetDialog.
            return (dialog as BottomSheetDialog).behavior
        }

    open fun dismissSafely() {
        dismissAllowingStateLoss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any configuration change closes the sheet rather than laying it out again.
        dismiss()
    }

    private var fullscreen = false
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Defaults to false when there are no arguments or the key is absent.
        fullscreen = arguments?.getBoolean("fullscreen_mode", false) ?: false
        return FullscreenBottomSheetDialog(requireContext(), theme, fullscreen)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The listener is a sibling fragment of the parent, otherwise the host activity
        val parent = parentFragment!!
        val listener = parent.childFragmentManager.fragments.firstOrNull { it is DismissListenerRegistry } as DismissListenerRegistry?
            ?: parent.activity as DismissListenerRegistry
        listener.removeDismissListener(this)
    }

    override fun onStart() {
        super.onStart()
        
        RemoteLogHolder.log("BaseBottomDialog", "Start BaseBottomDialog: $tag")
    }

    override fun onStop() {
        super.onStop()

        RemoteLogHolder.log("BaseBottomDialog", "Stop BaseBottomDialog: $tag")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws unless this is shown as a child fragment. This registration pairs with the
        // removal in onDismiss.
        val parent = parentFragment!!
        val listener = parent.childFragmentManager.fragments.firstOrNull { it is DismissListenerRegistry } as DismissListenerRegistry?
            ?: parent.activity as DismissListenerRegistry
        listener.addDismissListener(this)

        // Cleared now and again on show, so the window is focusable either way.
        dialog?.setOnShowListener {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object {
    }
}

/**
 * Closes [dialog] through its navigation when it is the destination on top, and says whether it
 * did. Dismissed by itself, a dialog destination is popped by Navigation 2.3 only when it stops,
 * and then whatever entry is on top goes: the next dialog's, where the dismissed one's listener
 * opened one (it closed at once, or stayed unknown to the navigation). The navigator tags its
 * dialogs by their place ("…:dialog:0" the lowest) and counts them in its saved state; while it
 * pops a dialog itself (and dismisses it) the count is already down, and nothing more is popped.
 */
internal fun popIfTopDestination(dialog: DialogFragment): Boolean {
    val navController = (dialog.parentFragment as? NavHostFragment)?.navController ?: return false
    val top = navController.currentDestination as? DialogFragmentNavigator.Destination ?: return false
    val count = navController.navigatorProvider.getNavigator(DialogFragmentNavigator::class.java)
        .onSaveState()?.getInt("androidx-nav-dialogfragment:navigator:count") ?: 0
    return top.className == dialog.javaClass.name && dialog.tag == "androidx-nav-fragment:navigator:dialog:${count - 1}" &&
        navController.popBackStack()
}
