/*
 * Shows a playlist item's title, description and an external link in a fully expanded bottom
 * sheet, and passes person clicks and link clicks on to an IListener. The item comes from setItem
 * or from the ARG_DATA argument, and the argument wins in onCreateView. bindItem does nothing
 * until the view exists, so an item set early is only stored and is bound later in onViewCreated.
 * The listener is the first child fragment of the parent fragment that implements IListener, or
 * else the parent's activity.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.findExternalLink
import ru.pelraro.channel.presentationlayer.adapters.PersonListener
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class DescriptionDialog : BaseBottomDialog(), PersonListener {

  /**
   * Each view is looked up on first access and then kept, so these must not be read before the
   * layout exists; bindItem checks for a view first.
   */
  protected val mDescriptionTitle by lazy {
    requireViewById(R.id.title) as TextView
  }
  protected val mDescription by lazy {
    requireViewById(R.id.description) as TextView
  }
  protected val mDescriptionLink by lazy {
    requireViewById(R.id.link) as TextView
  }
  private val mReviewCaption by lazy {
    requireViewById(R.id.review_caption) as TextView
  }
  private val mReview by lazy {
    requireViewById(R.id.review) as TextView
  }

  /**
   * Holds the item that is shown, so it can be bound once the view exists and read again when the
   * link is clicked.
   */
  protected var playlistItem: PlaylistItem? = null

  override fun onItemClick(view: View?, person: Person) {
    // The listener is a sibling fragment or, failing that, the host activity
    val listener = run {
      val parent = parentFragment!!
      val childFragment = parent.childFragmentManager
        .fragments
        .firstOrNull { it is IListener }
      childFragment ?: parent.activity as IListener
    } as IListener
    listener.onPersonSelected(person)
  }

  /**
   * Binds right away only when the view exists; otherwise onViewCreated binds the stored item.
   */
  fun setItem(item: PlaylistItem?) {
    playlistItem = item
    bindItem(playlistItem)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Any item set earlier with setItem is replaced here by the ARG_DATA argument, or kept when
    // it is absent.
    playlistItem = arguments?.getSerializable(ARG_DATA) as? PlaylistItem ?: playlistItem
    return inflateLayout(inflater, container, R.layout.content_description)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Opens the sheet fully expanded instead of peeking.
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The link is looked up from the current item at click time, so it follows any later setItem;
    // with no item, or no link for that key, the click does nothing.
    mDescriptionLink.setOnClickListener {
      playlistItem?.let { item -> item.content.externalLinks.findExternalLink("kinomailru") }?.also { link ->
        val listener = run {
          val parent = parentFragment!!
          val childFragment = parent.childFragmentManager
            .fragments
            .firstOrNull { it is IListener }
          childFragment ?: parent.activity as IListener
        } as IListener
        listener.onExternalLinkSelected(link)
      }
    }
    // Binds the item from setItem or the arguments now that the views exist.
    bindItem(playlistItem)
  }

  protected fun bindItem(playlistItem: PlaylistItem?) {
    // Without a view the call returns here, and the item stays only in playlistItem.
    if (view == null) return
    val link: PlaylistItem.ExternalLink? = if (playlistItem == null) {
      mDescriptionTitle.text = ""
      mDescription.text = ""
      mDescriptionLink.setVisible(false)
      null
    } else {
      mDescriptionTitle.setText(playlistItem.getCachedTitle())
      mDescription.text = playlistItem.content.description
      playlistItem.content.externalLinks.findExternalLink("kinomailru")
    }

    // Visibility follows the text that was actually set, so an empty title or description hides
    // its row, and a null item hides all three views.
    mDescriptionTitle.setVisible(mDescriptionTitle.length() > 0)
    mDescription.setVisible(mDescription.length() > 0)
    mDescriptionLink.setVisible(link != null)
  }

  /**
   * Found at click time as a child fragment of the parent fragment, or else as the parent's
   * activity.
   */
  interface IListener {
    fun onPersonSelected(person: Person)
    fun onExternalLinkSelected(externalLink: PlaylistItem.ExternalLink)
  }

  companion object {
    const val ARG_DATA = "arg_data"
  }
}
