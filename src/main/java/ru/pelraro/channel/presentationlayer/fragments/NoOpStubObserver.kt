/*
 * Stub observer whose callback ignores each value it receives.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer
import ru.pelraro.channel.objects.Stub

class NoOpStubObserver : Observer<Stub> {
  override fun onChanged(stub: Stub) {
    // empty
  }
}
