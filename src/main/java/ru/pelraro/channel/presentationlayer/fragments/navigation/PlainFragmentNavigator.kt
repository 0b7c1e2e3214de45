/*
 * Registers under "fragment" a stack navigator whose navigation replaces the container's contents,
 * so it stands in for the default fragment navigator of that name.
 */
package ru.pelraro.channel.presentationlayer.fragments.navigation

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigator

@Navigator.Name("fragment")
class PlainFragmentNavigator(
    context: Context,
    fragmentManager: FragmentManager,
    containerId: Int,
    stack: FragmentStack,
) : AbstractStackNavigator(context, fragmentManager, containerId, stack) {
    override fun shouldReplaceOnNavigate(): Boolean = true
}
