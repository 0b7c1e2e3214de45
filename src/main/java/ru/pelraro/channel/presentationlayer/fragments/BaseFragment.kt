package ru.pelraro.channel.presentationlayer.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.ApiException
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel
import ru.pelraro.channel.presentationlayer.widgets.InAppPipWidget
import ru.pelraro.channel.presentationlayer.widgets.PlayerLayout
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget

abstract class BaseFragment<VM: AbstractViewModel>(clazz: KClass<VM>, screen: Screens) : AbstractFragment(screen), HostFragment.BackPressHandler {

  companion object {
    // Value of the device_type resource on tablet layouts.
    private val deviceType: String = "tablet"
  }

  /**
   * Koin resolves the view model lazily, on first access, using the class passed to the
   * constructor.
   */
  protected val mViewModel: VM by viewModel(clazz)
  protected val viewModel: VM
    get() = mViewModel
  protected val mKeyboardObserver: KeyboardObserver by lazy {
    KeyboardObserver()
  }
  private var globalLayout: PlayerHost? = null

  protected val container: ViewGroup get() = getGlobalLayout().overlayContainer
  protected val playerWrapper: PlayerWrapperWidget get() = getGlobalLayout().playerWrapperWidget

  fun observeKeyboardVisibility(keyboardVisibility: LiveData<Boolean>) {
    // Capture the state before observing, so a "hidden" value that arrives before any "shown"
    // value still has a state to restore.
    mKeyboardObserver.captureOverlayState()
    keyboardVisibility.observe(viewLifecycleOwner, mKeyboardObserver)
  }

  /**
   * This changes and returns the host's landscapeState object; callers get that object back, not a
   * new one.
   */
  protected open fun configureLayout(): PlayerHost.ControlState {
    val landscapeState = layoutState
    landscapeState.expanded = false
    landscapeState.animating = true
    return landscapeState
  }

  protected open fun createDislikeRequest(item: PlaylistItem, shouldDislike: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
    throw IllegalStateException("You need override this method")
  }

  protected open fun createBookmarkRequest(
    item: PlaylistItem, shouldAdd: Boolean
  ): LiveData<LoadableWrapper<PlaylistItem>> {
    throw IllegalStateException("You need override this method")
  }

  protected open fun onBookmarkChanged(video: PlaylistItem, bookmarked: Boolean) {
  }

  protected open fun onDislikeChanged(video: PlaylistItem, dislike: Boolean) {
  }

  protected val layoutState: PlayerHost.ControlState
    get() = getGlobalLayout().landscapeState

  protected val playerLayout: PlayerLayout
    get() = getGlobalLayout().playerLayout2

  fun toggleBookmark(item: PlaylistItem, shouldAdd: Boolean) {
    val bookmarked = item.metadata.isBookmarked
    // No request is made when the item is already in the requested state.
    if (bookmarked == shouldAdd) return
    val liveData = createBookmarkRequest(item, shouldAdd)
    liveData.observe(this, object : Observer<LoadableWrapper<PlaylistItem>> {
      override fun onChanged(wrapper: LoadableWrapper<PlaylistItem>) {
        // Once a completed state arrives, this fragment's observers are removed from the request,
        // so later emissions are ignored.
        if (LoadableWrapper.isIdleOrError(wrapper.state)) {
          liveData.removeObservers(this@BaseFragment)
        }
        when (wrapper.state) {
          // IDLE is the success state here.
          LoadableWrapper.States.IDLE -> {
            val message: String =
              getString(if (shouldAdd) R.string.text_video_bookmark_add_success else R.string.text_video_bookmark_delete_success, item.title)
            showToastMessage(message)
            // This passes the bookmark flag read before the request, not shouldAdd.
            onBookmarkChanged(item, bookmarked)
          }
          LoadableWrapper.States.ERROR -> {
            val result = wrapper.value
            // An error without an item shows nothing and offers no retry.
            if (result == null) return@onChanged
            val message: String =
              getString(if (shouldAdd) R.string.text_video_bookmark_add_fail else R.string.text_video_bookmark_delete_fail, item.title)
            // A retry calls toggleBookmark again with the item from the error. That item's
            // metadata decides whether the early return skips the request.
            showRetrySnackbar(
                message,
                BookmarkClickListener(
                    result, shouldAdd
                )
            )
          }
          else -> {
          }
        }
      }
    })
  }

  open fun toggleDislike(item: PlaylistItem, shouldAdd: Boolean) {
    val disliked = item.metadata.isDisliked
    if (disliked == shouldAdd) return
    val liveData = createDislikeRequest(item, shouldAdd)
    liveData.observe(this, object : Observer<LoadableWrapper<PlaylistItem>> {
      override fun onChanged(wrapper: LoadableWrapper<PlaylistItem>) {
        if (LoadableWrapper.isIdleOrError(wrapper.state)) {
          liveData.removeObservers(this@BaseFragment)
        }
        when (wrapper.state) {
          LoadableWrapper.States.IDLE -> {
            val message: String =
              getString(if (shouldAdd) R.string.text_video_discommend_add_success else R.string.text_video_discommend_delete_success, item.title)
            showToastMessage(message)
            // This passes the dislike flag read before the request, not shouldAdd.
            onDislikeChanged(item, disliked)
          }
          LoadableWrapper.States.ERROR -> {
            val result = wrapper.value
            if (result == null) return@onChanged
            val message: String =
              getString(if (shouldAdd) R.string.text_video_discommend_add_fail else R.string.text_video_discommend_delete_fail, item.title)
            showRetrySnackbar(
                message,
                DislikeClickListener(
                    result, shouldAdd
                )
            )
          }
          else -> {
          }
        }
      }
    })
  }

  /**
   * Subclasses change back handling through handleBackPress, because this method is final.
   */
  final override fun onBackPressed(): Boolean {
    return handleBackPress()
  }

  override fun onDetach() {
    super.onDetach()
    // Clearing the cache makes a later attach look up the host again from the new parent or
    // activity.
    globalLayout = null
  }

  override fun onPause() {
    viewModel.onPause()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    viewModel.onResume()
  }

  override fun onStart() {
    super.onStart()
    viewModel.start(screen)
  }

  override fun onStop() {
    viewModel.onPause()
    super.onStop()
  }

  // Resolves the host layout from the parent fragment first, then from the activity.
  protected fun getGlobalLayout(): PlayerHost {
    if (globalLayout != null) {
      return globalLayout!!
    }
    if (parentFragment is PlayerHost) {
      globalLayout = parentFragment as PlayerHost
      return globalLayout!!
    }
    if (requireActivity() is PlayerHost) {
      globalLayout = requireActivity() as PlayerHost
      return globalLayout!!
    }
    // Every property backed by the host throws this when neither the parent fragment nor the
    // activity is a PlayerHost.
    throw java.lang.IllegalStateException("No parent implemented IGlobalLayout")
  }

  protected val frameLayout: FrameLayout?
    get() = getGlobalLayout().rootLayout

  protected val pipWidget: InAppPipWidget?
    get() = getGlobalLayout().inAppPipWidget

  protected val overlayState: PlayerHost.ControlState
    get() = getGlobalLayout().portraitState

  protected val isTablet: Boolean
    get() = getString(R.string.device_type) == deviceType

  protected fun checkAvailable(video: PlaylistItem): Boolean {
    if (video.isNotFound) {
      showToastResource(R.string.text_video_not_found)
    }
    // The toast is shown and false is returned for the same not-found condition.
    return !video.isNotFound
  }

  protected open fun getErrorMessage(e: Throwable, defaultMessage: Int): String {
    if (e is ApiException) {
      val status = e as ApiException
      // The API message is used only when it is non-blank; otherwise the default resource text is
      // used.
      if (!status.message.isNullOrEmpty() && status.message!!.isNotBlank()) return status
          .message!!
    }
    return getString(defaultMessage)
  }

  protected open fun handleBackPress(): Boolean {
    return false
  }

  protected fun setKeyboardVisibility(
    show: Boolean, focused: EditText? = null
  ) {
    val inputMethodManager: InputMethodManager =
      requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (show) {
      if (focused == null) {
        // Without a view to focus, showSoftInput cannot be used, so the input is toggled with
        // SHOW_FORCED instead.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
      } else {
        inputMethodManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
      }
    } else {
      val parentView: View? = requireActivity().findViewById(android.R.id.content)
      // Hiding uses the content view's window token. Nothing happens if that view is absent.
      if (parentView != null) {
        inputMethodManager.hideSoftInputFromWindow(
            parentView.windowToken, 0
        )
      }
    }
  }

  inner class BookmarkClickListener(private val video: PlaylistItem, private val shouldAdd: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
      toggleBookmark(video, shouldAdd)
    }
  }

  inner class DislikeClickListener(private val video: PlaylistItem, private val shouldAdd: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
      toggleDislike(video, shouldAdd)
    }
  }

  // Applies the landscape controls while the keyboard is shown and restores the captured state when it hides.
  inner class KeyboardObserver : Observer<Boolean> {
    private var overlayState: PlayerHost.ControlState? = null
    override fun onChanged(b: Boolean?) {
      if (b == true) {
        // The state is captured again at each show, so a hide restores the overlay state that was
        // current when the keyboard opened.
        captureOverlayState()
        val controlState = layoutState
        // The landscape state is applied without animation while the keyboard is up.
        controlState.animating = false
        controlState.apply()
      } else if (b == false) {
        // A null value is ignored. A hide event does nothing if no state has been captured.
        overlayState?.apply()
      }
    }

    fun captureOverlayState() {
      overlayState = this@BaseFragment.overlayState
    }
  }

  /**
   * Shows the message over the view until it is acted on, with a retry action that calls the
   * listener.
   */
  protected fun showError(message: String, retry: View.OnClickListener, view: View) {
    com.google.android.material.snackbar.Snackbar.make(view, message, com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE)
      .setAction(R.string.app_retry, retry).show()
  }
}
