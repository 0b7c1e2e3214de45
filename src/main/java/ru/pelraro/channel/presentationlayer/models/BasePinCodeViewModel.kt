/*
 * Runs a pin-code entry screen as a small state machine. Keyboard presses go to the input model
 * for the current state. When the pin input reaches its limit, the entered text is checked with
 * the injected validator and the state moves to SUCCESS or ERROR. Erasing past empty moves it to
 * DISMISS. Screens read the state and the text through LiveData.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.providers.CodeValidator
import ru.pelraro.channel.presentationlayer.input.BaseKeyboardInput
import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel.States.*
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget
import java.util.LinkedHashMap

open class BasePinCodeViewModel : AbstractViewModel() {
    protected val pincodeProvider: CodeValidator by inject()

    /**
     * Only INPUT gets a model, so the state is the key that handleButton routes by.
     */
    private val stateModels = LinkedHashMap<States, BaseKeyboardInput>().apply {
        put(INPUT, PinInputModel())
    }
    private val state = ValueLiveData<States>(INPUT)

    init {
        setState(INPUT)
    }

    /**
     * In CONFIRM, SUCCESS, ERROR or DISMISS the lookup finds null, so presses are dropped until
     * reset returns the state to INPUT.
     */
    fun handleButton(button: KeyboardWidget.Buttons) {
        stateModels[state.value]?.handleButton(button)
    }

    protected open fun checkPin() {
        val pin = stateModels[INPUT]?.getText().toString()
        val valid = pincodeProvider.validate(pin)
        if (valid) {
            setState(SUCCESS)
        } else {
            setState(ERROR)
        }
    }

    open fun dismiss() {
        setState(DISMISS)
    }

    fun getInputText(): LiveData<CharSequence> {
        return stateModels[INPUT]!!.getValue()
    }

    open fun reset() {
        stateModels.values.forEach(BaseKeyboardInput::clear)
        setState(INPUT)
    }

    fun getState(): LiveData<States> {
        return state
    }

    /**
     * postValue delivers later on the main thread, so state.value, which handleButton reads, may
     * still hold the old state right after this call.
     */
    protected fun setState(newState: States) {
        state.postValue(newState)
    }

    enum class States {
        INPUT, CONFIRM, SUCCESS, ERROR, DISMISS
    }

    // Four-digit pin input: validates when full, dismisses when erased past empty
    protected inner class PinInputModel: BaseKeyboardInput(4) {
        override fun onLimitReached() {
            checkPin()
        }

        override fun onBufferEmpty() {
            dismiss()
        }
    }
}
