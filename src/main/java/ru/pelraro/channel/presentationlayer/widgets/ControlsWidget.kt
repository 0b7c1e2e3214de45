/*
 * A RelativeLayout exposing its positive and negative buttons as TextViews found by id on first
 * access; the !! throws if either id is absent from its view tree.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import ru.pelraro.channel.presentationlayer.ViewIds

class ControlsWidget(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

  val positive: TextView by lazy { findViewById<TextView>(ViewIds.positive_button)!! }

  val negative: TextView by lazy { findViewById<TextView>(ViewIds.negative_button)!! }

}
