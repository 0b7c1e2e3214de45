/*
 * Gathers the listener contracts of the tinder fragment and of the problem list, problem confirm,
 * description, video quality and video actions dialogs into one interface. This lets a single
 * video screen receive callbacks from all of them.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemConfirmDialog
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemsListDialog
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.presentationlayer.dialogs.DescriptionDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoActionsContextDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoQualityDialog

interface VideoFragmentListener : TinderFragment.TinderListener,
        ProblemsListDialog.ProblemSelectionListener, DescriptionDialog.IListener,
        VideoQualityDialog.IListener, ProblemConfirmDialog.IListener, VideoActionsContextDialog.VideoActionsContextListener
