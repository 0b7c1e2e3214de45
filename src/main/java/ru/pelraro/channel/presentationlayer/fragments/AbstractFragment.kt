/*
 * Base fragment for screens tied to a Screens value. It stores and reads a Deeplink in argument
 * bundles and wraps the host activity's orientation, system UI flags, toasts and snackbars. It
 * also tracks the navigation destination this fragment represents. Orientation is cached in
 * onViewCreated and compared in onConfigurationChanged, and subclasses react through the
 * onOrientationChanged hook. destinationId survives recreation through onSaveInstanceState and
 * onCreate, and isOnScreenDestination uses it. Start and stop of each screen are logged through
 * RemoteLogHolder.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import kotlin.reflect.KClass
import ru.pelraro.channel.drawable.AppStrings
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment

abstract class AbstractFragment(open val screen: Screens) : Fragment() {

	/**
	 * Both helpers use one fixed key. A null bundle makes putDeeplink do nothing and getDeeplink
	 * return null. The as? cast also gives null when the key is missing or holds a non-Deeplink
	 * value.
	 */
	companion object DeeplinkArgs {
		private const val TAG = "AbstractFragment"
		private const val KEY = "arguments.deeplink"

		fun putDeeplink(arguments: Bundle?, deeplink: Deeplink?) {
			arguments?.putSerializable(KEY, deeplink)
		}

		fun getDeeplink(arguments: Bundle?) = arguments?.getSerializable(KEY) as? Deeplink
	}

	protected fun <V : View> findView(id: Int): V = view!!.findViewById<V>(id)!!

	/**
	 * Last orientation this fragment has seen. It stays 0 until onViewCreated copies it from the
	 * configuration.
	 */
	private var orientation: Int = 0

	open fun isOrientationLocked(value: Int): Boolean = false

	protected fun getDimensionSize(@DimenRes id: Int) = resources.getDimensionPixelSize(id)

	/**
	 * Subclasses may override this to decide which orientation values count as a change. By
	 * default, any value different from the cached one triggers onOrientationChanged.
	 */
	protected open fun isOrientationChanged(value: Int) = orientation != value

	protected open fun onOrientationChanged(value: Int) {
	}

	/**
	 * Writes requestedOrientation only when it differs from the requested value, and logs either
	 * way. It returns true in both branches, so the result carries no success information.
	 */
	protected fun setOrientation(value: Int) =
		requireActivity().run {
			when (requestedOrientation) {
				value -> {
					RemoteLogHolder.log(TAG, "setOrientation: $value - Success: Orientation already set")
				}
				else -> {
					requestedOrientation = value
					RemoteLogHolder.log(TAG, "setOrientation: $value - Success")
				}
			}
			true
		}

	protected fun setSystemUiFlags(flags: Int) {
		requireActivity().window.decorView.systemUiVisibility = flags
	}

	// Applies the flags only when they differ from the current ones
	protected fun applySystemUiVisibility(flags: Int) {
		if (requireActivity().window.decorView.systemUiVisibility != flags)
			setSystemUiFlags(flags)
	}

	@Suppress("DEPRECATION")
	protected fun enableImmersiveMode() {
		// ORs onto the current flags so unrelated bits are kept. It goes through
		// applySystemUiVisibility, so nothing is written when the immersive bits are already set.
		val flags = requireActivity().window.decorView.systemUiVisibility or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN
		applySystemUiVisibility(flags or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
	}

	@Suppress("DEPRECATION")
	protected fun forceImmersiveMode() {
		// Unlike enableImmersiveMode, this writes the flags even when they already match the
		// current value.
		setSystemUiFlags(requireActivity().window.decorView.systemUiVisibility or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
	}

	@Suppress("DEPRECATION")
	protected fun disableImmersiveMode() {
		// Clears only the three immersive bits and keeps all others. For example, HIDE_NAVIGATION
		// combined with an unrelated flag X becomes just X.
		setSystemUiFlags(requireActivity().window.decorView.systemUiVisibility and SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and SYSTEM_UI_FLAG_FULLSCREEN.inv() and SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv())
	}

	protected fun <T : DialogFragment> findDialogFragment(clazz: KClass<T>): T? {
		// The cast throws when parentFragment is null or is not a HostFragment.
		val parent = parentFragment as HostFragment
		return parent.findDialogFragment(clazz)
	}

	/**
	 * Read fresh from resources on each access, unlike the cached orientation field.
	 */
	protected val isLandscape: Boolean
		get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

	// Retries the inflation once if the first attempt fails
	protected fun inflateLayout(inflater: LayoutInflater, parent: ViewGroup?, layoutId: Int): View = try {
		inflater.inflate(layoutId, parent, false)
	} catch (e: Throwable) {
		// The second attempt is outside the try, so a second failure propagates to the caller.
		e.printStackTrace()
		inflater.inflate(layoutId, parent, false)
	}

	protected fun showToastResource(id: Int) {
		Toast.makeText(context, id, Toast.LENGTH_LONG).show()
	}

	protected fun showToastMessage(text: CharSequence) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show()
	}

	protected fun showSnackbarIn(message: CharSequence, duration: Int, actionResId: Int, listener: View.OnClickListener, container: View) {
		val snackbar = Snackbar.make(container, message, duration)
		// Resources.ID_NULL means no action button. The snackbar is then shown without one, and
		// the listener is never attached.
		if (actionResId != Resources.ID_NULL)
			snackbar.setAction(actionResId, listener)
		snackbar.show()
	}

	protected fun showGlobalSnackbar(message: CharSequence, duration: Int, actionResId: Int, listener: View.OnClickListener) {
		// The host activity must implement PlayerHost (the IGlobalLayout role), or this cast throws.
		val activity = activity as PlayerHost
		activity.showSnackbar(message, duration, actionResId, listener)
	}

	protected fun showRetrySnackbar(message: CharSequence, listener: View.OnClickListener) {
		// LENGTH_INDEFINITE keeps the retry snackbar visible until it is dismissed.
		showGlobalSnackbar(message, Snackbar.LENGTH_INDEFINITE, AppStrings.app_retry, listener)
	}

	protected fun showRetrySnackbarIn(message: CharSequence, listener: View.OnClickListener, container: View) {
		showSnackbarIn(message, Snackbar.LENGTH_INDEFINITE, AppStrings.app_retry, listener, container)
	}

	/**
	 * True only while resumed and when the current navigation destination is this fragment's
	 * destinationId. Any destination whose navigator is "dialog" also counts, so a dialog shown on
	 * top still leaves this screen considered on screen.
	 */
	protected open val isOnScreenDestination: Boolean get() = isResumed && (findNavController().currentDestination?.id == destinationId || findNavController().currentDestination?.navigatorName == "dialog")

	/**
	 * -1 marks an unset id. It is saved under "arguments.destination.id" and restored in onCreate.
	 */
	var destinationId = -1

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Reads resources.configuration rather than newConfig. The field is updated before the
		// hook runs, so the hook sees the new value, and repeated events with the same orientation
		// do not fire it again.
		val newOrientation = resources.configuration.orientation
		if (isOrientationChanged(newOrientation)) {
			orientation = newOrientation
			RemoteLogHolder.log(TAG, "onConfigurationChanged -> handleOrientation($orientation)")
			onOrientationChanged(orientation)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A missing key falls back to -1.
		if (savedInstanceState != null) destinationId = savedInstanceState.getInt("arguments.destination.id", -1)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putInt("arguments.destination.id", destinationId)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Sets the baseline, so the first configuration change is compared against the orientation
		// at view creation.
		orientation = resources.configuration.orientation
		super.onViewCreated(view, savedInstanceState)
	}

	override fun onStart() {
		super.onStart()
		RemoteLogHolder.log(TAG, "Start Screen: $screen")
	}

	override fun onStop() {
		super.onStop()
		RemoteLogHolder.log(TAG, "Stop Screen: $screen")
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
