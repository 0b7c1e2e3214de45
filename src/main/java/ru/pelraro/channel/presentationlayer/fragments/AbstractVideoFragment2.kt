/*
 * Builds the fragment's UI in two stages: onCreateView returns an empty FrameLayout, and
 * onViewCreated inflates the subclass's content into it and passes that content to
 * onContentViewAdded. On a configuration change the old content is removed and detachContent runs
 * before the content is built again, so subclasses get layouts for the new configuration.
 * detachContent also runs when the view is destroyed.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.reflect.KClass
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

abstract class AbstractVideoFragment2<VM: AbstractViewModel>(clazz: KClass<VM>, screen: Screens) : BaseFragment<VM>(clazz, screen) {
  abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

  open fun onContentViewAdded(view: View) {}
  open fun detachContent() {}

  private fun attachContentView() {
    // The cast relies on the root being the FrameLayout made in onCreateView.
    val root = view as ViewGroup
    val inflater = layoutInflater
    val content = createContentView(inflater, root)
    root.addView(content)
    onContentViewAdded(content)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    (view as ViewGroup).removeAllViews()
    detachContent()
    attachContentView()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return FrameLayout(inflater.context)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    detachContent()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    attachContentView()
  }
}
