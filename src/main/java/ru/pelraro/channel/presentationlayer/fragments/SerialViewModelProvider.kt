package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.presentationlayer.models.SerialViewModel

/**
 * Provider for serial view model.
 */
class SerialViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> SerialViewModel {
  /**
   * The instance lives in the fragment's activity, so every fragment of that activity shares one
   * view model.
   */
  override fun invoke(): SerialViewModel =
      fragment.getSharedViewModel(SerialViewModel::class, qualifier, parameters)
}
