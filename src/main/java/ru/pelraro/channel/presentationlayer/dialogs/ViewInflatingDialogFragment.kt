/*
 * A dialog fragment whose root is an empty FrameLayout. A subclass's content view is added to it
 * after view creation and rebuilt on every configuration change. On a change, resetState runs
 * first, then the old content is dropped and onContentViewRemoved is called before new content is
 * built.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class ViewInflatingDialogFragment : BaseDialog() {
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

    open fun onContentViewCreated(view: View) = Unit

    abstract fun resetState()

    open fun onContentViewRemoved() = Unit

    private fun inflateContent() {
        // This relies on onCreateView having returned a ViewGroup root.
        val container = view as ViewGroup
        val inflater = layoutInflater
        val contentView = createContentView(inflater, container)
        container.addView(contentView)
        onContentViewCreated(contentView)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resetState()
        (view as ViewGroup).removeAllViews()
        onContentViewRemoved()
        inflateContent()
    }

    /**
     * An empty root that survives configuration changes while its children are swapped.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View = FrameLayout(inflater.context)

    override fun onDestroyView() {
        super.onDestroyView()
        onContentViewRemoved()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateContent()
    }
}
