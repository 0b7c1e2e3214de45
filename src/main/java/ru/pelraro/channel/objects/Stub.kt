/*
 * Placeholder list entry for a pending load or a failure, carrying an error, a pending flag and a
 * force-update flag. Companion helpers append one to a list based on a LoadableWrapper state or a
 * Playlist state.
 */
package ru.pelraro.channel.objects

import ru.pelraro.channel.objects.video.Playlist

/**
 * Stub object for a list, standing for a loading or failed state
 * **/
open class Stub(
    val error: Throwable?,
    val isPending: Boolean,
    val isForceUpdate: Boolean
) : AbstractObject() {

    constructor(error: Throwable?, isForceUpdate: Boolean = false) : this(error, false, isForceUpdate)

    constructor(isPending: Boolean, isForceUpdate: Boolean = false) : this(null, isPending, isForceUpdate)

    companion object {

        // Adds a pending stub for LOADING and an error stub for ERROR; a null wrapper or any other
        // state adds nothing.
        fun addLoadableStub(wrapper: LoadableWrapper<*>?,
                            items: MutableList<AbstractObject>,
                            isForceUpdate: Boolean = false) {
            when (wrapper?.state) {
                LoadableWrapper.States.LOADING -> items.add(Stub(true, isForceUpdate))
                LoadableWrapper.States.ERROR -> items.add(Stub(wrapper.error, isForceUpdate))
                else -> {}
            }
        }

        // Playlist states map the same way: load adds a pending stub, error adds the playlist's
        // error, and anything else, including null, adds nothing.
        fun addPlaylistStub(playlist: Playlist?,
                            items: MutableList<AbstractObject>,
                            isForceUpdate: Boolean) {
            when (playlist?.getState()) {
                Playlist.States.load -> items.add(Stub(true, isForceUpdate))
                Playlist.States.error -> items.add(Stub(playlist.getError(), isForceUpdate))
                else -> {}
            }
        }
    }

    /**
     * isForceUpdate is ignored, so stubs that differ only in that flag compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Stub && isPending == other.isPending && errorsEqual(error, other.error)
    }

    override fun hashCode(): Int {
        return isPending.hashCode() xor (error?.message?.hashCode() ?: 0)
    }

    /**
     * The same reference or two nulls match; two non-null errors match by message alone, whatever
     * their types.
     */
    protected fun errorsEqual(e1: Throwable?, e2: Throwable?): Boolean {
        return when {
            e1 == e2 -> true
            e1 != null && e2 != null -> e1.message == e2.message
            else -> false
        }
    }
}
