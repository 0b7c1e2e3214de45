package ru.pelraro.channel.presentationlayer.fragments.navigation

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commitNow
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import ru.pelraro.channel.R
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.fragments.AbstractFragment

abstract class AbstractStackNavigator(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val stack: FragmentStack,
) : FragmentNavigator(context, fragmentManager, containerId) {

    /**
     * Runs the transaction synchronously; failures are logged and swallowed, so the stack may then
     * differ from what is shown.
     */
    fun commitEntry(entry: FragmentStack.Entry, setClearTasks: Boolean) {
        // Entries restored from saved state have no fragment, so one is created here without
        // arguments.
        entry.fragment = entry.fragment ?: instantiateFragment(entry.className, entry.id, null)

        RemoteLogHolder.log(
            "FragmentNavigator",
            "fragment=${entry.fragment}, tag=${entry.tag}, shouldReplace=$setClearTasks"
        )

        try {
            // allowStateLoss lets a commit made after state save go through instead of throwing.
            fragmentManager.commitNow(allowStateLoss = true) {
                this.setCustomAnimations(
                    R.anim.nav_default_enter_anim,
                    R.anim.nav_default_exit_anim,
                    R.anim.nav_default_pop_enter_anim,
                    R.anim.nav_default_pop_exit_anim
                )
                when {
                    setClearTasks -> {
                        replace(containerId, entry.fragment!!, entry.tag)
                        setReorderingAllowed(true)
                    }

                    setClearTasks -> {
                        setReorderingAllowed(true)
                    }

                    else -> {
                        add(containerId, entry.fragment!!, entry.tag)
                        setReorderingAllowed(true)
                    }
                }
            }
        } catch (e: Throwable) {
            RemoteLogHolder.logError("FragmentNavigator", e)
        }
    }

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?,
    ): NavDestination? {
        val shouldReplace = shouldReplaceOnNavigate()
        val klass = destination.className

        // One entry per fragment class: a class already in the stack has its entry moved to the
        // top and its fragment reused, and the new args are not applied.
        var stackEntry: FragmentStack.Entry? = stack.findByClassName(klass)

        if (stackEntry == null) {
            val fragment: AbstractFragment = instantiateFragment(klass, destination.id, args)
            stackEntry = FragmentStack.Entry(destination.id, fragment, klass, fragment.screen.name)
        }

        stack.bringToTop(stackEntry)

        // Trims from the bottom: entries below the popUpTo destination are dropped, and that
        // destination too when inclusive; trimming stops at the current entry.
        if (navOptions != null) {
            val popUpTo = navOptions.popUpTo
            while (stack.size() > 0) {
                if (stack.peekBottom() == stackEntry) {
                    break
                } else if ((stack.peekBottom()).id == popUpTo) {
                    if (navOptions.isPopUpToInclusive) {
                        //pop except current
                        stack.popBottom()
                    }
                    break
                } else {
                    stack.popBottom()
                }
            }
        }

        commitEntry(stackEntry, shouldReplace)

        return destination
    }

    override fun popBackStack(): Boolean {
        if (fragmentManager.isStateSaved) {
            // The FragmentManager has already saved its state, so popping fragments
            // is no longer safe.
            return false
        } else if (stack.size() > 1) {
            stack.popTop()
            // Shows the new top by replacing the container's contents.
            commitEntry(stack.peekTop(), true)
            return true
        } else if (stack.size() == 1) {
            return true
        }

        return super.popBackStack()
    }

    protected abstract fun shouldReplaceOnNavigate(): Boolean
    protected fun instantiateFragment(className: String, id: Int, args: Bundle?): AbstractFragment {
        val fragment = fragmentManager.fragmentFactory.instantiate(
            context.classLoader,
            className,
        ) as AbstractFragment

        fragment.setDestinationId(id)
        fragment.arguments = args
        return fragment
    }
}
