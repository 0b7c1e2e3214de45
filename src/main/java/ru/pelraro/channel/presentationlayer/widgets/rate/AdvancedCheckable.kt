/*
 * Declares the three-state selection contract for toggle children; fromInt maps 0, 1 and 2 to
 * DEFAULT, UNCHECKED and CHECKED and throws IllegalStateException for any other value.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

interface AdvancedCheckable {
    fun setSelectionState(selectionState: SelectionState)

    enum class SelectionState {
        DEFAULT, UNCHECKED, CHECKED;
        companion object {
            fun fromInt(value: Int) = when(value) {
                0 -> DEFAULT
                1 -> UNCHECKED
                2 -> CHECKED
                else -> throw IllegalStateException("Unknown state")
            }
        }
    }
}
