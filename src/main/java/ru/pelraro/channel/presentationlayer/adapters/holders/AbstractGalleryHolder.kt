/*
 * Base holder for a row that holds a nested RecyclerView gallery. Binding stores the item, lets
 * the subclass fill its views through bindItem and then passes the item and gallery to the
 * GalleryListener through onGalleryAttached. On release, onGalleryDetached is sent so the listener
 * can stop feeding the gallery. onInit runs in this constructor, before subclass property
 * initializers, so overrides must not rely on subclass fields.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.ViewIds

abstract class AbstractGalleryHolder<T : AbstractObject>(
        view: View,
        protected val listener: GalleryListener,
        pool: RecyclerView.RecycledViewPool? = null
) : ItemViewHolder<T>(view) {

    companion object
    
    /**
     * The !! makes the first access throw if the layout has no gallery view.
     */
    val gallery: RecyclerView by lazyView { findViewById<RecyclerView>(ViewIds.gallery)!! }

    // Subclasses override this to expose the listener with a narrower type
    protected open val galleryListener: GalleryListener
        get() = listener
    
    init {
        onInit()
    }

    /**
     * Final, so subclasses customise binding through bindItem and bindGallery. If no item is
     * bound, neither hook runs and the listener is not told.
     */
    final override fun bind(any: Any?) {
        super.bind(any)
        getItem()?.also {
            bindItem(it)
            bindGallery()
        }
    }

    protected open fun bindGallery() {
        listener.onGalleryAttached(
                getItem() ?: throw NullPointerException(),
                gallery
        )
    }

    /**
     * Releasing a holder that never got an item throws, because attachGallery needs the item.
     */
    override fun onReleased() {
        super.onReleased()

        attachGallery()
    }

    /**
     * Reports the detach for the current item. Subclasses can add cleanup after calling this.
     */
    protected open fun attachGallery() {
        listener.onGalleryDetached(
                getItem() ?: throw NullPointerException(),
                gallery
        )
    }

    protected open fun onInit() {}

    protected fun gallery(): RecyclerView = gallery

    protected open fun listener(): GalleryListener = listener

    protected abstract fun bindItem(item: T)

    interface GalleryListener {

        /** The gallery was bound to item: the listener feeds it. */
        fun onGalleryAttached(item: AbstractObject, recyclerView: RecyclerView)

        /** The holder is released: the listener stops feeding the gallery. */
        fun onGalleryDetached(item: AbstractObject, recyclerView: RecyclerView)
    }

}
