/*
 * Menu row that inflates its layout into itself on construction and exposes the icon and text
 * children, which are looked up on first access.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.LayoutIds
import ru.pelraro.channel.presentationlayer.ViewIds

class SimpleMenuItemWidget constructor(
		context: Context, attrs: AttributeSet? = null)
	: LinearLayout(context, attrs) {

	init {
		LayoutInflater.from(context).inflate(LayoutIds.widget_simple_menu_item, this, true)
	}

	val icon: ImageView by lazy {
		// This throws if the inflated layout lacks this id.
		findViewById<ImageView>(ViewIds.icon)!!
	}

	val title: TextView by lazy {
		findViewById<TextView>(ViewIds.text)!!
	}

}
