/*
 * Joins the problem confirm dialog and problem adapter listener contracts so that one host can
 * implement both.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.features.feedback.adapters.ProblemCustomAdapter
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemConfirmDialog

interface FeedbackConfirmListener : ProblemConfirmDialog.IListener,
  ProblemCustomAdapter.Listener
