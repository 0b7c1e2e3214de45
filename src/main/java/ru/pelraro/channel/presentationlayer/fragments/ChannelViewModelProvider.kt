package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel

/**
 * Provider for channel view model.
 */
class ChannelViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ChannelViewModel {
  /**
   * The instance lives in the fragment's activity, so fragments of that activity get the same
   * view model.
   */
  override fun invoke(): ChannelViewModel =
      fragment.getSharedViewModel(ChannelViewModel::class, qualifier, parameters)
}
