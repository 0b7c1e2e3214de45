/*
 * Hosts a navigation graph whose "fragment" and "cover" destinations run through two stack
 * navigators sharing one FragmentStack, with dialogs on the standard dialog navigator, all on the
 * child fragment manager. The stack's entries are saved under "BACKSTACK_MAPPING" and restored in
 * onCreate. A NavController listener records the current destination and forwards changes, and
 * child fragments are queried for back presses, orientation locks and dialogs.
 */
package ru.pelraro.channel.presentationlayer.fragments.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.plusAssign
import java.util.Collections
import java.util.WeakHashMap
import kotlin.reflect.KClass

class HostFragment : NavHostFragment() {
    var currentDestination: NavDestinationWithArgs? = null
        protected set

    private var cache: HashMap<*, *>? = null

    private val backStack = FragmentStack()

    /**
     * Registered in onCreate and removed in onDestroy; currentDestination is set before any
     * listener runs.
     */
    private val destinationListener = NavController.OnDestinationChangedListener { controller, destination, arguments ->
        currentDestination = NavDestinationWithArgs(destination, arguments)

        listeners.forEach { listener ->
            listener.onDestinationChanged(controller, destination, arguments)
        }
    }

    /**
     * Backed by a WeakHashMap, so a listener held nowhere else can be collected and stop getting
     * calls, and a duplicate add keeps one.
     */
    protected val listeners = Collections.newSetFromMap<DestinationListener>(WeakHashMap())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment field of an entry is transient, so restored entries come back with a null
        // fragment, which the navigators build when the entry is next navigated to or committed.
        if (savedInstanceState != null) {
            @Suppress("UNCHECKED_CAST")
            val savedMapping = savedInstanceState.getSerializable("BACKSTACK_MAPPING")
                as List<FragmentStack.Entry>

            backStack.entries.addAll(savedMapping)
        }

        navController.addOnDestinationChangedListener(destinationListener)

        // Named "fragment", this navigator takes the place of the default fragment navigator; both
        // stack navigators share backStack, so a pop through either pops the same stack.
        navController.navigatorProvider += PlainFragmentNavigator(
            context = requireContext(),
            fragmentManager = childFragmentManager,
            containerId = id,
            stack = backStack,
        )

        navController.navigatorProvider += CoverNavigator(
            context = requireContext(),
            fragmentManager = childFragmentManager,
            containerId = id,
            stack = backStack,
        )

        navController.navigatorProvider += DialogFragmentNavigator(
            requireContext(),
            childFragmentManager
        )

    }

    override fun onDestroy() {
        navController.removeOnDestinationChangedListener(destinationListener)

        super.onDestroy()
    }

    val childFragments: List<Fragment>
        get() = childFragmentManager.fragments.let { if (it.isNullOrEmpty()) emptyList() else it }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        childFragments.forEach {
            it.onPictureInPictureModeChanged(isInPictureInPictureMode)
        }
    }

    fun findHandlingFragment(screenOrientation: Int): Fragment? =
        childFragments.firstOrNull { fragment ->
            fragment.isResumed
                && fragment is BackPressHandler
                && fragment.isOrientationLocked(screenOrientation)
        }

    /**
     * Short-circuiting means only resumed handlers are asked, in list order, and each one before
     * the first that returns true has already had onBackPressed called.
     */
    fun findBackHandlingFragment(): Fragment? =
        childFragments.firstOrNull { fragment ->
            fragment.isResumed && fragment is BackPressHandler && fragment.onBackPressed()
        }

    /**
     * Matches the exact class, not subclasses, so the unchecked cast to T holds for any fragment
     * found.
     */
    fun <T : DialogFragment> findDialogFragment(klass: KClass<T>): T? =
        childFragments
            .find { fragment ->
                fragment::class == klass && fragment.isResumed
            }
            .let { fragment ->
                @Suppress("UNCHECKED_CAST")
                fragment as? T
            }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("BACKSTACK_MAPPING", backStack.entries)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    interface DestinationListener {
        fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?)
    }

    data class NavDestinationWithArgs(
        val destination: NavDestination,
        private val arguments: Bundle?,
    )

    interface BackPressHandler {
        fun isOrientationLocked(screenOrientation: Int): Boolean
        fun onBackPressed(): Boolean
    }
}
