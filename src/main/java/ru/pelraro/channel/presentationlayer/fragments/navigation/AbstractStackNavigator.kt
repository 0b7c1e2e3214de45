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

        // One fragment per class: a class already in the stack has its fragment reused and shown
        // again on top, unless it comes with other args or is still added while covering, which
        // get a fresh fragment of their own.
        var stackEntry: FragmentStack.Entry? = stack.findByClassName(klass)
            ?.takeIf {
                it.fragment == null ||
                    (sameArgs(it.fragment!!.arguments, args) && (shouldReplace || !it.fragment!!.isAdded))
            }
        // A restored entry has no fragment yet; it is built here with the args passed in.
        stackEntry?.let { it.fragment = it.fragment ?: instantiateFragment(it.className, it.id, args) }

        if (stackEntry == null) {
            val fragment: AbstractFragment = instantiateFragment(klass, destination.id, args)
            stackEntry = FragmentStack.Entry(destination.id, fragment, klass, fragment.screen.name)
        }

        // The stack holds one position per NavController back stack entry (NavController has
        // already popped up to navOptions.popUpTo, one popBackStack call per entry), so both
        // stacks pop in step.
        stack.push(stackEntry)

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
            // The root goes too, as it goes from NavController's back stack: Back at the root
            // then leaves the graph and the activity finishes.
            stack.popTop().fragment?.let { root ->
                fragmentManager.commitNow(allowStateLoss = true) { remove(root) }
            }
            return true
        }

        return super.popBackStack()
    }

    protected abstract fun shouldReplaceOnNavigate(): Boolean

    // Args match when both hold the same keys with equal values (no args and empty args match).
    private fun sameArgs(old: Bundle?, new: Bundle?): Boolean {
        val oldKeys = old?.keySet().orEmpty()
        val newKeys = new?.keySet().orEmpty()
        return oldKeys == newKeys && oldKeys.all { old?.get(it) == new?.get(it) }
    }

    protected fun instantiateFragment(className: String, id: Int, args: Bundle?): AbstractFragment {
        val fragment = fragmentManager.fragmentFactory.instantiate(
            context.classLoader,
            className,
        ) as AbstractFragment

        fragment.destinationId = id
        fragment.arguments = args
        return fragment
    }
}
