package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle

/**
 * Declaration order sets each ordinal, so reordering changes ordinal() and compareTo.
 */
enum class Flows {
  PREFERENCES,
  UNBLOCK,
  TIMER,
  BLOCK,
  HISTORY,
  CHILD_MODE;

  companion object {
    /**
     * The flow under key, put either as the enum itself (bundleOf) or as its ordinal
     * (EnumArgument, negative for none); null when absent.
     */
    fun from(args: Bundle, key: String): Flows? = when (val value = args.get(key)) {
      is Flows -> value
      is Int -> if (value < 0) null else values()[value]
      else -> null
    }
  }
}
