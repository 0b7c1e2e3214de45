package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel

/**
 * Provider for channel view model.
 */
class ChannelViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: (() -> Any)?,
) : () -> ChannelViewModel {
  /**
   * The instance lives in the owner that from returns, so fragments sharing that owner get the
   * same view model.
   */
  override fun invoke(): ChannelViewModel =
      fragment.getSharedViewModel(ChannelViewModel::class, qualifier, from, parameters)
}
