/*
 * Context menu dialog for one playlist item: it reads the item from its arguments when attached,
 * then, when the menu is prepared, shows either the add- or the remove-favorite entry, seeds the
 * rate widget from the stored rating, and wires menu clicks and rating changes to callbacks. Each
 * callback goes to a VideoActionsContextListener that is looked up through the parent fragment at
 * the moment the event fires.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget.RateState

class VideoActionsContextDialog : ContextDialog() {

  /**
   * Set in onAttach, so reading it before the dialog is attached throws
   * UninitializedPropertyAccessException.
   */
  lateinit var playlistItem: PlaylistItem

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The arguments must hold a PlaylistItem under KEY_PLAYLISTITEM; if they are missing, the cast
    // to a non-null type throws here.
    playlistItem = arguments?.getSerializable(KEY_PLAYLISTITEM) as PlaylistItem
  }

  override fun onMenuPrepared(menu: Menu) {
    super.onMenuPrepared(menu)
    // Exactly one of the two favorite entries is visible, which is why both click branches below
    // can call the same toggle callback.
    menu.findItem(R.id.add_favorite).isVisible = !playlistItem.metadata.isFavorite
    menu.findItem(R.id.remove_favorite).isVisible = playlistItem.metadata.isFavorite

    listener = object : ContextDialog.ItemClickListener {
      override fun onMenuItemClicked(menuItem: MenuItem) {
        when (menuItem.itemId) {
          R.id.add_favorite -> {
            getListener().onFavoriteToggled(playlistItem, this@VideoActionsContextDialog)
          }
          R.id.remove_favorite -> {
            getListener().onFavoriteToggled(playlistItem, this@VideoActionsContextDialog)
          }
          R.id.share -> {
            getListener().onShareRequested(playlistItem, this@VideoActionsContextDialog)
          }
          R.id.info -> {
            getListener().onInfoRequested(playlistItem, this@VideoActionsContextDialog)
          }
          R.id.report_problem -> {
            getListener().onReportProblem(playlistItem, this@VideoActionsContextDialog)
          }
        }
      }
    }

    val rateWidget = menu
      .findItem(R.id.rate)
      .actionView as RateWidget
    // Any other stored value, such as 0 or 4, leaves the widget in DEFAULT.
    val metadataRateState = playlistItem.metadata.rating
    // Stored ratings: 1 is dislike, 3 is norm, 5 is like
    rateWidget.setSelected(when (metadataRateState) {
      1 ->
        RateState.DISLIKE
      3 ->
        RateState.NORM
      5 ->
        RateState.LIKE
      else -> RateState.DEFAULT
    })
    // Inside this lambda, this is still the dialog, so it is passed as the DismissibleDialog just
    // as in the menu callbacks.
    rateWidget.rateChangesListener = { rateState ->
      getListener().onRateChanged(playlistItem, rateState, this)
    }
  }

  // Looks for a listener among the parent's child fragments, falling back to the parent's activity
  private fun getListener(): VideoActionsContextListener {
    // This throws if the dialog was not shown from a fragment. The first child fragment that
    // implements the interface wins, and the activity is cast only when none does, which fails if
    // the activity does not implement it either.
    val targetFragment = parentFragment!!
    val listener = targetFragment.childFragmentManager.fragments
      .firstOrNull { it is VideoActionsContextListener }
      ?: targetFragment.activity as VideoActionsContextListener
    return listener as VideoActionsContextListener
  }

  companion object {

    private const val KEY_PLAYLISTITEM = "arg_playlist_item"
  }

  interface VideoActionsContextListener {
    fun onFavoriteToggled(item: PlaylistItem, dialog: DismissibleDialog)

    fun onRateChanged(item: PlaylistItem, rateState: RateState, dialog: DismissibleDialog)

    fun onInfoRequested(item: PlaylistItem, dialog: DismissibleDialog)

    fun onShareRequested(item: PlaylistItem, dialog: DismissibleDialog)

    fun onReportProblem(item: PlaylistItem, dialog: DismissibleDialog)
  }
}
