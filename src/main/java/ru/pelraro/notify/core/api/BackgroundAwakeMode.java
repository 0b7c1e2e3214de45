package ru.pelraro.notify.core.api;

/**
 * Режим фоновых алярмов
 */
public enum BackgroundAwakeMode {

    /**
     * Стандартный режим работы алярмов
     */
    DEFAULT,

    /**
     * Алярмы отключены<br/>
     */
    DISABLED,

}
