/*
 * Drives a swipeable card deck: items from the view model's items stream go to a card stack
 * adapter, and each swipe reports the top card to the view model and then moves currentItem to the
 * next card. A swipe can be made by hand or started by the like and dislike buttons. A scroll
 * listener feeds the swipe ratio to one of two SwipeListener strategies, so only the last card
 * fades the controls out and the thanks texts in. Once the top position passes the last card, the
 * view model is reset and its status stream is watched; success, the skip button and loading
 * errors all end in notifyListener. onViewCreated must run before any listener fires, since
 * topPosition reads the lateinit layout manager.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting

import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.features.tinder.R
import ru.pelraro.channel.features.tinder.adapters.TinderCardAdapter
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItem
import ru.pelraro.channel.features.tinder.presentationlayer.models.TinderViewModel
import ru.pelraro.channel.features.tinder.presentationlayer.widgets.listeners.EmptyCardStackListener
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.presentationlayer.adapters.holders.createLazy
import ru.pelraro.channel.presentationlayer.fragments.BaseFragment
import ru.pelraro.channel.presentationlayer.widgets.inflateSafely
import ru.pelraro.channel.presentationlayer.widgets.setInvisible
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class TinderFragment : BaseFragment<TinderViewModel>(TinderViewModel::class, Screens.tinder) {

  /**
   * Set in onCreateView; viewHolder() unwraps it with !!, so it throws if called before the view
   * exists.
   */
  protected var viewHolderOrNull: ViewHolder? = null
    private set
  private var currentItem: TinderItem? = null
  lateinit var cardStackLayoutManager: CardStackLayoutManager
  lateinit var cardStackAdapter: TinderCardAdapter

  private val fadeListener = FadeSwipeListener()
  private val idleListener = IdleSwipeListener()
  /**
   * Passes each swipe the library reports to the fragment's onCardSwiped, after the base listener
   * has handled it.
   */
  private val swipeListener = object : EmptyCardStackListener() {
    override fun onCardSwiped(direction: Direction) {
      super.onCardSwiped(direction)
      this@TinderFragment.onCardSwiped(direction)
    }
  }

  private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      val position = topPosition
      // Skips the update when the stack is past its last card (position equals the item count) or
      // has no top position (-1).
      if (position != cardStackAdapter.itemCount && position != -1) {
        updateSwipeListener()
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflateSafely(R.layout.content_tinder, container)
    viewHolderOrNull = ViewHolder(view)
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val cache = layoutState
    cache.reset()
    cache.apply()

    cardStackAdapter = TinderCardAdapter(layoutInflater)
    // While dragged, cards tilt up to 30 degrees, and a release past a 0.3 swipe ratio counts as a
    // swipe. Three cards are drawn at once, stacked from the top.
    cardStackLayoutManager = CardStackLayoutManager(context, swipeListener).apply {
      setMaxDegree(30.0f)
      setSwipeThreshold(0.3f)
      setStackFrom(stackFrom)
      setVisibleCount(3)
    }
    with (viewHolder().cardStackView) {
      layoutManager = cardStackLayoutManager
      adapter = cardStackAdapter
      addOnScrollListener(scrollListener)
    }
    // Swipes the top card left with an accelerating animation; the swipe then goes through
    // swipeListener like a hand swipe, so onCardSwiped still runs.
    viewHolder().dislikeButton.setOnClickListener {
      val builder = SwipeAnimationSetting.Builder()
      builder.setDirection(Direction.Left)
      builder.setDuration(Duration.Normal.duration)
      builder.setInterpolator(AccelerateInterpolator())
      val setting = builder.build()
      cardStackLayoutManager.setSwipeAnimationSetting(setting)
      viewHolder().cardStackView.swipe()
    }
    // Same as the dislike button, but swipes the card to the right.
    viewHolder().likeButton.setOnClickListener {
      val builder = SwipeAnimationSetting.Builder()
      builder.setDirection(Direction.Right)
      builder.setDuration(Duration.Normal.duration)
      builder.setInterpolator(AccelerateInterpolator())
      val setting = builder.build()
      cardStackLayoutManager.setSwipeAnimationSetting(setting)
      viewHolder().cardStackView.swipe()
    }
    // Hands the top position and item count to the view model, then reports the deck finished at
    // once without swiping a card.
    viewHolder().skip.setOnClickListener {
      val itemCount = cardStackAdapter.itemCount
      viewModel.swipeItem(topPosition, itemCount)
      notifyListener()
    }

    // A null or empty list is handled like an error: a toast, then the finished callback. Other
    // states, such as loading, change nothing.
    viewModel.items.observe(viewLifecycleOwner, Observer { wrapper ->
      when (wrapper.state) {
          LoadableWrapper.States.IDLE -> {
            val items = wrapper.value
            if (items == null || items.getItems().isEmpty()) {
              showLoadingError()
            } else {
              // The current item can only be read once the adapter holds the new list, so it is
              // set in the commit callback. The callback then reveals the stack and controls and
              // hides the progress view.
              cardStackAdapter.submitList(items.getItems()) {
                updateCurrentItem()
                viewHolderOrNull?.showProgress()
              }
            }
          }
          LoadableWrapper.States.ERROR -> {
            showLoadingError()
          }
          else -> {
          }
      }
    })

  }

  /**
   * Shows the progress view and watches the view model's status: success reports the deck
   * finished, while an error hides the progress view and shows a snackbar whose action runs this
   * method again.
   */
  fun observeStatus() {
    viewHolder().progress.setInvisible(false)
    viewModel.status.observe(viewLifecycleOwner, Observer { wrapper ->
      when (wrapper.state) {
          LoadableWrapper.States.IDLE -> {
            notifyListener()
          }
          LoadableWrapper.States.ERROR -> {
            viewHolder().progress.setInvisible(true)
            val view = view
            if (view != null) {
              showRetrySnackbarIn(getErrorMessage(wrapper.error ?: Exception(), R.string.text_onboarding_validation_error), View.OnClickListener { observeStatus() }, view)
            }
          }
          else -> {
          }
      }
    })
  }

  /**
   * Back closes the hosting activity instead of stepping back within it, and returning true
   * reports the press as handled.
   */
  override fun handleBackPress(): Boolean {
    activity?.finish()
    return true
  }

  /**
   * A loading failure still ends the flow: after the toast, the listener hears that the cards are
   * finished.
   */
  fun showLoadingError() {
    showToastResource(R.string.text_onboarding_loading_error_default)
    notifyListener()
  }

  fun notifyListener() {
    // This needs a parent fragment. If no child fragment implements TinderListener, the hosting
    // activity must, or the cast throws.
    val parentFragment = parentFragment!!
    // A sibling fragment implementing TinderListener takes precedence over the hosting activity.
    val listener = parentFragment.childFragmentManager.fragments.find { it is TinderListener } as TinderListener?
        ?: parentFragment.activity as TinderListener
    listener.onCardsFinished()
  }

  /**
   * Only Right and Left swipes of a known current item reach the view model; other directions or a
   * null item just move currentItem on.
   */
  fun onCardSwiped(direction: Direction?) {
    if (currentItem != null && direction != null) {
      when (direction) {
        Direction.Right -> viewModel.dismissItem(currentItem!!)
        Direction.Left -> viewModel.likeItem(currentItem!!)
        else -> {
        }
      }
    }
    updateCurrentItem()
  }

  fun updateCurrentItem() {
    val position = topPosition
    // With three items, after the third is swiped the top position is 3, and 3 >= 3 ends the deck:
    // currentItem is cleared, the view model reset and its status watched. A position of -1 goes
    // to the lookup branch instead.
    if (position >= cardStackAdapter.itemCount && position != -1) {
      currentItem = null
      viewModel.reset()
      observeStatus()
    } else {
      val item = cardStackAdapter.getItem(position)
      // Anything the adapter returns that is not a TinderItem leaves no current item, so the card
      // title shows empty.
      currentItem = if (item is TinderItem) item else null
    }
    showCardTitle(currentItem)
  }

  val topPosition: Int
    get() {
      return cardStackLayoutManager.getTopPosition()
    }

  protected fun viewHolder(): ViewHolder = viewHolderOrNull!!

  fun showCardTitle(item: TinderItem?) {
    viewHolder().cardTitle.text = item?.title.orEmpty()
  }

  // While the last card is being swiped the controls fade out and the thanks texts fade in.
  fun updateSwipeListener() {
    val position = topPosition
    // With three items, positions 2 and higher pick the fade listener; at positions 0 and 1 the
    // idle listener ignores the progress.
    val scrollListener: SwipeListener = if (position >= cardStackAdapter.itemCount - 1 || position == -1) fadeListener else idleListener
    scrollListener.onSwipeProgress(cardStackLayoutManager.cardStackState.getRatio())
  }

  /**
   * A fully transparent view is also made invisible.
   */
  fun setFadedAlpha(view: View, alpha: Float) {
    view.alpha = alpha
    view.setInvisible(alpha == 0.0f)
  }

  /**
   * The default implementation ignores swipe progress; IdleSwipeListener relies on that default.
   */
  abstract class SwipeListener {
    open fun onSwipeProgress(progress: Float) {}
  }

  inner class IdleSwipeListener : SwipeListener()

  inner class FadeSwipeListener : SwipeListener() {

    override fun onSwipeProgress(progress: Float) {
      super.onSwipeProgress(progress)
      // Controls get 1 - progress and the thanks texts get progress. At a ratio of 0.4 the
      // controls sit at 0.6 and the thanks texts at 0.4; at 1 the controls are hidden.
      val alpha = if (progress == 0.0f) 1.0f else 1 - progress
      setFadedAlpha(viewHolder().title, alpha)
      setFadedAlpha(viewHolder().subtitle, alpha)
      setFadedAlpha(viewHolder().skip, alpha)
      setFadedAlpha(viewHolder().cardTitle, alpha)
      setFadedAlpha(viewHolder().likeButton, alpha)
      setFadedAlpha(viewHolder().dislikeButton, alpha)
      with (viewHolder().thanksTitle) {
        this.alpha = progress
        setVisible(progress != 0.0f)
      }
      with (viewHolder().thanksSutitle) {
        this.alpha = progress
        setVisible(progress != 0.0f)
      }
    }
  }

  /**
   * Each view is looked up lazily on first access, so a missing id fails through !! at that point
   * rather than when the holder is built.
   */
  class ViewHolder(view: View) {
    val cardStackView: CardStackView by createLazy { view.findViewById<CardStackView>(R.id.card_stack_view)!! }
    val cardTitle: TextView by createLazy { view.findViewById<TextView>(R.id.cardTitle)!! }
    val title: View by createLazy { view.findViewById<View>(R.id.title)!! }
    val subtitle: TextView by createLazy { view.findViewById<TextView>(R.id.subtitle)!! }
    val skip: View by createLazy { view.findViewById<View>(R.id.skip)!! }
    val thanksTitle: TextView by createLazy { view.findViewById<TextView>(R.id.thanks_title)!! }
    val thanksSutitle: TextView by createLazy { view.findViewById<TextView>(R.id.thanks_subtitle)!! }
    val likeButton: View by createLazy { view.findViewById<View>(R.id.button_like)!! }
    val dislikeButton: View by createLazy { view.findViewById<View>(R.id.button_dislike)!! }
    val progress: View by createLazy { view.findViewById<View>(R.id.progress)!! }

    /**
     * Reveals the card stack and its controls and hides the progress view.
     */
    fun showProgress() {
      cardStackView.setInvisible(false)
      cardTitle.setInvisible(false)
      title.setInvisible(false)
      subtitle.setInvisible(false)
      skip.setInvisible(false)
      likeButton.setInvisible(false)
      dislikeButton.setInvisible(false)
      progress.setInvisible(true)
    }
  }

  /**
   * Implemented by a child fragment of the parent or by the hosting activity; notifyListener calls
   * it when the deck ends, is skipped or fails to load.
   */
  interface TinderListener {
    fun onCardsFinished()
  }

  companion object {

    private val stackFrom: StackFrom = StackFrom.Top
  }
}
