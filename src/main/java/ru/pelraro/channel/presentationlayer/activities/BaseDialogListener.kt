/*
 * Combines the dismiss-listener registry with the callbacks of the login, pincode-confirm,
 * math-captcha and review dialogs, so that a single implementer can serve all of them.
 */
package ru.pelraro.channel.presentationlayer.activities

import ru.pelraro.channel.features.beggar.presentationlayer.dialogs.ReviewDialog
import ru.pelraro.channel.presentationlayer.dialogs.CaptchaMathDialog
import ru.pelraro.channel.presentationlayer.dialogs.DismissListenerRegistry
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.dialogs.PincodeConfirmDialog

interface BaseDialogListener : DismissListenerRegistry,
        LoginDialog.IListener,
        PincodeConfirmDialog.IListener,
        CaptchaMathDialog.IListener,
        ReviewDialog.ReviewCallback
