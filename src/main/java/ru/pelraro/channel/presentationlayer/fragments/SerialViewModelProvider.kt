package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.presentationlayer.models.SerialViewModel

/**
 * Provider for serial view model.
 */
class SerialViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: (() -> Any)?,
) : () -> SerialViewModel {
  /**
   * The instance lives in the owner that from returns, so every fragment using that owner shares
   * one view model.
   */
  override fun invoke(): SerialViewModel =
      fragment.getSharedViewModel(SerialViewModel::class, qualifier, from, parameters)
}
