/*
 * ViewModel for feedback whose only member is a lazily injected AccountManager.
 */
package ru.pelraro.channel.presentationlayer.models

import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager

class FeedbackViewModel : AbstractViewModel() {

    private val mAccountManager: AccountManager by inject()

}
