package ru.pelraro.channel.presentationlayer.dialogs

/**
 * Declaration order sets each ordinal, so reordering changes ordinal() and compareTo.
 */
enum class Flows {
  PREFERENCES,
  UNBLOCK,
  TIMER,
  BLOCK,
  HISTORY,
  CHILD_MODE
}
