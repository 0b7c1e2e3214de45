/*
 * Drives a two-step PIN reset in which INPUT and CONFIRM each own a four-character keyboard
 * buffer. onButton sends key presses to the buffer of the current state, and mergedValue mirrors
 * only that buffer's text. Filling the input clears the confirm buffer and switches to CONFIRM.
 * Filling the confirm buffer compares both PINs, storing the PIN and moving to SUCCESS on a match
 * and to ERROR otherwise. Emptying the confirm buffer returns to INPUT.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.providers.CodeValidator
import ru.pelraro.channel.presentationlayer.input.BaseKeyboardInput
import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel.States
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget

open class PinCodeResetViewModel : AbstractViewModel() {

    protected val pincodeProvider: CodeValidator by inject()

    /**
     * SUCCESS and ERROR have no handler, so key presses are ignored in those states until reset.
     */
    private val stateHandlers: MutableMap<States, BaseKeyboardInput> = linkedMapOf(
            States.INPUT to InputState(),
            States.CONFIRM to ConfirmState()
    )
    private val state = MutableLiveData<States>()
    private val mergedValue = MediatorLiveData<CharSequence>()

    init {
        // state.value is still null here, so setState removes nothing and just attaches the INPUT
        // buffer.
        setState(States.INPUT)
    }

    fun onButton(button: KeyboardWidget.Buttons) {
        stateHandlers[state.value]?.handleButton(button)
    }

    protected fun checkPinsMatch() {
        val pin = stateHandlers[States.INPUT]?.text.toString()
        val pinConfirm = stateHandlers[States.CONFIRM]?.text.toString()
        if (pin == pinConfirm) {
            pincodeProvider.store(pin)
            setState(States.SUCCESS)
        } else {
            setState(States.ERROR)
        }
    }

    protected fun getMutableValue(): MediatorLiveData<CharSequence> {
        return mergedValue
    }

    protected fun goToConfirm() {
        stateHandlers[States.CONFIRM]?.clear()
        setState(States.CONFIRM)
    }

    protected fun goToInput() {
        // The input buffer was full when CONFIRM started. Removing its last digit leaves three, so
        // the next digit fills it again and reopens confirmation.
        stateHandlers[States.INPUT]?.deleteLast()
        setState(States.INPUT)
    }

    fun getMergedValue(): LiveData<CharSequence> {
        return mergedValue
    }

    fun reset() {
        for (handler in stateHandlers.values) {
            handler.clear()
        }
        setState(States.INPUT)
    }


    fun getState(): LiveData<States> {
        return state
    }

    /**
     * Detaching the old handler first keeps mergedValue tied to one buffer at a time.
     */
    protected fun setState(newState: States) {
        stateHandlers[state.value]?.let {
            mergedValue.removeSource(it.value)
        }
        // postValue is asynchronous. onButton keeps routing to the old state's handler until the
        // main thread applies the new value, even though mergedValue already follows the new
        // handler.
        state.postValue(newState)
        stateHandlers[newState]?.let { handler ->
            mergedValue.addSource(handler.value
            ) { getMutableValue().value = it }
        }
    }


    protected inner class InputState : BaseKeyboardInput(4) {
        override fun onLimitReached() {
            goToConfirm()
        }
    }

    protected inner class ConfirmState : BaseKeyboardInput(4) {
        override fun onLimitReached() {
            checkPinsMatch()
        }

        override fun onBufferEmpty() {
            goToInput()
        }
    }

}
