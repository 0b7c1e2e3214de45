/*
 * Shows the items of a menu resource as rows in a bottom sheet and forwards clicks to a listener.
 * onViewCreated takes the menu resource id from the ARG_MENU argument and inflates it. It then
 * calls the onMenuPrepared hook and adds one view per item through populateMenu. Subclasses can
 * override the inflate, prepare and populate steps.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.pelraro.channel.presentationlayer.LayoutIds
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.presentationlayer.widgets.setVisible

open class ContextDialog: BaseBottomDialog() {
    interface ItemClickListener{
        fun onMenuItemClicked(item: MenuItem)
    }
    /**
     * When null, taps on rows do nothing.
     */
    var listener: ItemClickListener? = null

    protected val container: ViewGroup by lazy { findView<ViewGroup>(ViewIds.container) }

    /**
     * Builds a row from the item's title, icon and visibility, so a hidden item is still added but
     * not shown. A tap passes the original MenuItem to the listener.
     */
    protected fun addMenuItem(menuItem: MenuItem){
        val ctx = context()
        val simpleMenuItemWidget = SimpleMenuItemWidget(ctx)
        simpleMenuItemWidget.title.text = menuItem.title
        simpleMenuItemWidget.icon.setImageDrawable(menuItem.icon)
        simpleMenuItemWidget.setVisible(menuItem.isVisible)

        container.addView(simpleMenuItemWidget)
        simpleMenuItemWidget.setOnClickListener {
            listener?.onMenuItemClicked(menuItem)
        }
    }
    /**
     * Only works while the view exists, between onCreateView and onDestroyView; it throws at any
     * other time.
     */
    protected fun context() = view!!.context

    open fun populateMenu(menu: Menu){
        // Walks only the top-level items in menu order; items inside a submenu are not added.
        for(i in 0 until menu.size()){
            val item = menu.getItem(i)
            val view = item.actionView
            // Items with their own action view are added as-is
            if(view!=null) container.addView(view)
            else addMenuItem(item)
        }
    }
    open fun inflateMenu(resource: Int): Menu{
        // MenuBuilder is appcompat's concrete Menu, so an XML menu can be inflated here without an
        // activity's options menu.
        val menu = MenuBuilder(context())
        MenuInflater(context()).inflate(resource, menu)
        return menu
    }
    /**
     * Runs after inflation and before populateMenu, so changes made here show up in the list; by
     * default it does nothing.
     */
    open fun onMenuPrepared(menu: Menu){

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bottomSheetBehavior = behavior
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateLayout(inflater, container, LayoutIds.content_context_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if there are no arguments. A missing ARG_MENU key gives 0 from getInt.
        val menu = inflateMenu(arguments!!.getInt(ARG_MENU))
        onMenuPrepared(menu)
        populateMenu(menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val ARG_MENU = "arg_menu"
    }
}
