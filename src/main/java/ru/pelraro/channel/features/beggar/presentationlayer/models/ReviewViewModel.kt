/*
 * Backs the review card: it logs analytics events tagged with the shown count and the current
 * rating, and postpones the next prompt through BeggarManager according to the user's choice.
 * Creating it already postpones as a skip, so closing the card without a choice still delays the
 * next prompt; a later STORE or FEEDBACK choice overwrites that time with the 120-day delay.
 */
package ru.pelraro.channel.features.beggar.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.features.beggar.businesslayer.managers.triggers.ReviewTrigger
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class ReviewViewModel : AbstractViewModel() {

	enum class Directions {
		STORE,
		FEEDBACK
	}

	enum class State {
		RATE,
		FEEDBACK,
		PROGRESS
	}

	protected val mFeedbackManager : FeedbackManager by inject()
	protected val mBeggarManager : BeggarManager by inject()
	private val shownCount: Int
	/**
	 * Stays 0 until setRating is called, and that 0 is what the analytics calls receive.
	 */
	private var rating: Int = 0

	init {
		shownCount = mBeggarManager.getShownCount()
		analytics.onReviewShown(shownCount)
		// Карточка показана: откладываем следующий показ, как при пропуске.
		mBeggarManager.postpone(ReviewTrigger.PostponeMode.SKIP)
	}

	fun setRating(rating: Int){
		this.rating = rating
	}

	/**
	 * Only sends the text; the FEEDBACK postpone happens in submitFeedback or handleDirection.
	 */
	fun sendFeedback(text: String): LiveData<LoadableWrapper<Void?>> {
		return mFeedbackManager.sendWithSettings(text)
	}

	fun submitFeedback(message: String) {
		analytics.onFeedbackSent(shownCount, rating, message)
		mBeggarManager.postpone(ReviewTrigger.PostponeMode.FEEDBACK)
	}

	fun handleDirection(direction: Directions) {
		when(direction) {
			Directions.STORE -> {
				mBeggarManager.postpone(ReviewTrigger.PostponeMode.STORE)
				analytics.onStoreClicked(shownCount, rating)
			}
			Directions.FEEDBACK -> {
				mBeggarManager.postpone(ReviewTrigger.PostponeMode.FEEDBACK)
				analytics.onFeedbackClicked(shownCount, rating)
			}
		}
	}

	/**
	 * PROGRESS logs nothing, and feedbackMessage is used only for FEEDBACK.
	 */
	fun handleState(screenState: State, feedbackMessage: String = "") {
		when (screenState) {
//			Показана страница оценки.
			State.RATE -> analytics.onRateScreenShown(shownCount, rating)
//			Показана страница отзыва.
			State.FEEDBACK -> analytics.onFeedbackScreenShown(shownCount, rating, feedbackMessage)
			State.PROGRESS -> {}
		}
	}

	fun reportFeedbackError(message: String, errorMessage: String) {
		analytics.onFeedbackError(shownCount, rating, message, errorMessage)
	}
}
