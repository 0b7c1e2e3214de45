package ru.pelraro.channel.presentationlayer.input;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget;

/**
 * The buffer behind the numeric keypad: digits are appended up to limit characters, and reaching
 * the limit calls onLimitReached; delete removes the last character, and delete on an empty buffer
 * calls onBufferEmpty. getValue follows the buffer. Calls come from the main thread.
 */
public class BaseKeyboardInput {
    private final int limit;
    private final StringBuilder buffer = new StringBuilder();
    private final MutableLiveData<CharSequence> value = new MutableLiveData<>("");

    public BaseKeyboardInput(int limit) {
        this.limit = limit;
    }

    /** No limit: the buffer only grows until cleared. */
    public BaseKeyboardInput() {
        this(Integer.MAX_VALUE);
    }

    public void handleButton(KeyboardWidget.Buttons button) {
        if (button == KeyboardWidget.Buttons.BUTTON_DEL) {
            if (buffer.length() == 0) {
                onBufferEmpty();
            } else {
                deleteLast();
            }
            return;
        }
        if (buffer.length() >= limit) {
            return;
        }
        buffer.append(button.getChar());
        publish();
        if (buffer.length() == limit) {
            onLimitReached();
        }
    }

    public void deleteLast() {
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            publish();
        }
    }

    public void clear() {
        buffer.setLength(0);
        publish();
    }

    public CharSequence getText() {
        return buffer.toString();
    }

    public LiveData<CharSequence> getValue() {
        return value;
    }

    protected void onLimitReached() {
    }

    protected void onBufferEmpty() {
    }

    private void publish() {
        value.setValue(buffer.toString());
    }
}
