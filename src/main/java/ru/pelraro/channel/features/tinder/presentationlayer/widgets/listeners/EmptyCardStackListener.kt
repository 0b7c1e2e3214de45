/*
 * Implements every card stack callback as an empty body. A subclass can then override only the
 * events it handles instead of all six methods.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.widgets.listeners

import android.view.View
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction

open class EmptyCardStackListener : CardStackListener {
    override fun onCardRewound() {}
    override fun onCardSwiped(direction: Direction) {}
    override fun onCardDragging(direction: Direction, ratio: Float) {}
    override fun onCardAppeared(view: View, position: Int) {}
    override fun onCardCanceled() {}
    override fun onCardDisappeared(view: View, position: Int) {}
}
