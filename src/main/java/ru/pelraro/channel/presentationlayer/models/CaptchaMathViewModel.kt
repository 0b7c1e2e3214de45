/*
 * Runs a math captcha. The injected resolver gives a problem text and its answer, and the problem
 * is published as LiveData. Presses in INPUT edit an input model, and each change to its text is
 * checked against the answer, posting SUCCESS on a match. Once the input is longer than the
 * answer, it posts ERROR instead.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.providers.ProblemResolver
import ru.pelraro.channel.presentationlayer.input.BaseKeyboardInput
import ru.pelraro.channel.presentationlayer.models.CaptchaMathViewModel.States.*
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget
import java.util.LinkedHashMap

class CaptchaMathViewModel : AbstractViewModel() {
    protected val mMathProvider: ProblemResolver by inject()

    private val stateModels = LinkedHashMap<States, BaseKeyboardInput>().apply {
        put(INPUT, CaptchaInputModel())
    }

    private val state = MutableLiveData<States>()
    private val question = MutableLiveData<CharSequence>()

    private var answer: String = ""
    private var errorCount = 0

    init {
        generateQuestion()

        // observeForever needs no lifecycle owner, so each change to the input text runs
        // checkAnswer even when no screen observes.
        stateModels[INPUT]!!.getValue().observeForever(object : Observer<CharSequence> {
            override fun onChanged(sequence: CharSequence?) {
                checkAnswer()
            }
        })

        reset()
    }

    /**
     * state holds no value until reset's posted INPUT lands, so presses before that are dropped,
     * as are presses in ERROR or SUCCESS.
     */
    fun handleButton(button: KeyboardWidget.Buttons) {
        stateModels[state.value]?.handleButton(button)
    }

    fun getInputText(): LiveData<CharSequence> {
        return stateModels[INPUT]!!.getValue()
    }

    /**
     * With answer "12": input "1" gives lengthDiff -1 and nothing happens. Input "13" gives 0 with
     * no match, so the state stays INPUT. Input "123" gives 1, which counts an error and posts
     * ERROR. Input "12" posts SUCCESS.
     */
    protected fun checkAnswer() {
        if (answer.isEmpty()) return

        val input = stateModels[INPUT]!!.getText().toString()
        val lengthDiff = input.length - answer.length
        if (input == answer) {
            setState(SUCCESS)
        } else if (lengthDiff >= 1) {
            // Input is longer than the answer, so it can no longer match
            errorCount++
            setState(ERROR)
        }
    }

    fun getQuestion(): LiveData<CharSequence> {
        return question
    }

    fun reset() {
        stateModels[INPUT]!!.clear()
        setState(INPUT)
    }

    fun getState(): LiveData<States> {
        return state
    }

    /**
     * question uses setValue, which must run on the main thread.
     */
    fun generateQuestion() {
        val problem = mMathProvider.describeProblem()
        answer = mMathProvider.solve(problem)
        errorCount = 0
        question.value = problem
    }

    protected fun setState(newState: States) {
        state.postValue(newState)
    }

    enum class States {
        INPUT, ERROR, SUCCESS
    }

    protected inner class CaptchaInputModel: BaseKeyboardInput()
}
