/*
 * A RelativeLayout that switches between a pending view, a message text and a recycler list
 * according to a States value. A separate caption and an optional action button sit beside them.
 * setMessage and bindAdapter each fill their view and then switch state, while setCaption and
 * setAction do not change the state.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.presentationlayer.ViewIds

class GalleryWidget(context : Context?, attrs : AttributeSet?) : RelativeLayout(context, attrs) {

    enum class States {

        pending, message, data, empty

    }

    interface Listener

    protected var mState : States = States.pending
    var listener : Listener? = null

    /**
     * Each child is looked up by id on first access. A missing id makes `!!` throw, so the layout
     * must be inflated before any accessor is used.
     */
    protected val mRecycler by lazy { findViewById<RecyclerView>(ViewIds.recycler)!! }
    protected val mRecyclerWrapper by lazy { findViewById<View>(ViewIds.wrapper)!! }
    protected val mPending by lazy { findViewById<View>(ViewIds.pending)!! }
    protected val mMessage by lazy { findViewById<TextView>(ViewIds.message)!! }
    protected val mCaption by lazy { findViewById<TextView>(ViewIds.caption)!! }
    protected val mAction by lazy { findViewById<TextView>(ViewIds.action)!! }

    fun getRecyclerView() : RecyclerView {
        return mRecycler
    }

    fun setCaption(caption : Int) {
        // Any string resource id is passed straight to getString. Unlike setAction, 0 is not
        // treated as "hide".
        setCaption(context.getString(caption))
    }

    fun setMessage(message : CharSequence?) {
        mMessage.text = message
        showState(States.message)
    }

    fun setAction(caption : Int, listener : OnClickListener?) {
        // A caption of 0 only hides the action. Any click listener set earlier stays attached.
        if (caption == 0) {
            ViewUtils.setVisible(mAction, false)
        } else {
            ViewUtils.setVisible(mAction, true)
            mAction.setText(caption)
            mAction.setOnClickListener(listener)
        }
    }

    fun setCaption(caption : CharSequence?) {
        mCaption.text = caption
        // Only null hides the caption, so an empty string leaves it visible.
        ViewUtils.setVisible(mCaption, caption != null)
    }

    fun bindAdapter(adapter : RecyclerView.Adapter<*>, layoutManager : RecyclerView.LayoutManager) {
        mRecycler.adapter = adapter
        mRecycler.layoutManager = layoutManager
        showState(States.data)
    }

    /**
     * Each state shows one content view. The wrapper stays visible for pending, message and data,
     * and only empty hides it along with the other views.
     */
    fun showState(newState : States) {
        mState = newState
        ViewUtils.setVisible(mPending, mState == States.pending)
        ViewUtils.setVisible(mMessage, mState == States.message)
        ViewUtils.setVisible(mRecycler, mState == States.data)
        ViewUtils.setVisible(mRecyclerWrapper, mState != States.empty)
    }
}
