/*
 * Registers under "cover" a stack navigator that adds each new fragment over the current one
 * instead of replacing it.
 */
package ru.pelraro.channel.presentationlayer.fragments.navigation

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator

@Navigator.Name("cover")
class CoverNavigator(
    context: Context,
    fragmentManager: FragmentManager,
    containerId: Int,
    stack: FragmentStack,
) : AbstractStackNavigator(context, fragmentManager, containerId, stack) {
    override fun shouldReplaceOnNavigate(): Boolean = false
}
