/*
 * Base for video screens that sit at a fixed navigation destination. The close button and the
 * secondary action leave the screen through popBackOrNavigateHome, which calls the subclass's
 * handleBack before popping. Playlist clicks, binds and stub clicks are forwarded to the view
 * model through VideoListener. The view holder adds toolbar, close, info, container and progress
 * views and drops the recycler title view.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import kotlin.reflect.KClass
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.PlaylistAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.dialogs.InfoAdvancedDialog
import ru.pelraro.channel.presentationlayer.models.AbstractVideoViewModel

/**
 * destination is this screen's navigation id, matched against the controller's current destination
 * before any pop.
 */
abstract class AbstractVideoSubFragment<VM : AbstractVideoViewModel> (clazz: KClass<VM>, screen: Screens = Screens.home, private val destination: Int): AbstractVideoFragment<VM>(clazz, screen), InfoAdvancedDialog.IListener {
	/**
	 * No-op by default. onViewCreated wires it to the info button.
	 */
	protected open fun onInfoClicked(){}

	override fun onSecondaryActionClick() {
		popBackOrNavigateHome()
	}

	override fun onShareRequested(dialog: DismissibleDialog) {
		dialog.dismiss()
	}

	protected abstract fun handleBack()

	// Pops this screen off the back stack, falling back to the home screen when nothing can be popped
	protected fun popBackOrNavigateHome(): Boolean {
		// Acts only while a fragment manager exists and this screen is the current destination;
		// otherwise it returns false and does nothing. handleBack runs before the pop. When
		// popBackStack has nothing to pop, it navigates to home and removes this destination
		// inclusively, so it does not remain underneath.
		return if (fragmentManager != null && findNavController().currentDestination?.id == destination) {
			// the controller is kept: a pop of the last destination leaves this fragment without a manager
			val navController = findNavController()
			handleBack()
			if (!navController.popBackStack()) {
				val options = NavOptions.Builder()
						.setPopUpTo(destination, true)
						.build()
				navController.navigate(R.id.home, null, options)
			}
			true
		} else false
	}

	/**
	 * When super consumes the press, it returns true without calling handleBack. Otherwise
	 * handleBack runs and false reports the press as not consumed.
	 */
	override fun handleBackPress(): Boolean {
		if (super.handleBackPress())
			return true
		handleBack()
		return false
	}

	inner class VideoListener : PlaylistAdapter.PlaylistListener, AbstractAdapter.OnBindListener {
		override fun onItemClick(view: View, video: PlaylistItem) {
			expandAppBar()
			viewModel.selectVideo(video)
		}

		/**
		 * Called on every bind, whatever the item or position.
		 */
		override fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>) {
			viewModel.appendPlaylist()
		}

		override fun onStubClick(view: View, stub: Stub) {
			// Passes true, unlike the bind path, which calls appendPlaylist without an argument.
			viewModel.appendPlaylist(true)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewHolderOrThrow().closeButton.setOnClickListener { popBackOrNavigateHome() }
		viewHolderOrThrow().infoButton.setOnClickListener { onInfoClicked() }
	}

	open inner class ViewHolder(view: View) : AbstractVideoFragment<VM>.ViewHolder(view) {
		/**
		 * Each lookup uses !!, so a layout missing any of these five ids throws while the holder
		 * is being created.
		 */
		val titleView = view.findViewById<TextView>(R.id.toolbar_title)!!
		val closeButton = view.findViewById<View>(R.id.close)!!
		val infoButton = view.findViewById<View>(R.id.info)!!
		val containerView = view.findViewById<View>(R.id.container)!!
		val progressView = view.findViewById<View>(R.id.progress)!!
	}

	/**
	 * The cast holds because createViewHolder below always builds this ViewHolder type.
	 */
	override fun viewHolderOrThrow(): ViewHolder = super.viewHolderOrThrow() as ViewHolder

	// Detaches the recycler title view from its parent layout
	override fun createViewHolder(view: View) = ViewHolder(view).also {
		(it.recyclerTitle?.parent as? ViewGroup)?.removeView(it.recyclerTitle)
		// Setting the field to null means later code finds no title view to use.
		it.recyclerTitle = null
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * As an inner class, the listener reads this fragment's viewModel on each callback.
	 */
	protected val videoListener = VideoListener()
}
