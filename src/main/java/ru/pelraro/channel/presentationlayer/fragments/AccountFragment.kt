/*
 * Shows the account screen: a login plate while the account is not in a success state, and
 * otherwise the name, avatar, favourite and history video galleries, a horizontal profile list and
 * settings switches. onCreateView builds the ViewHolder and two gallery observers, each feeding
 * one LiveData list into a wide gallery adapter and a compact adapter that the full-list dialog
 * shows. onViewCreated then connects the switches and observers to AccountViewModel. Once the
 * account emits, updateAuthorizedState subscribes the galleries, and refreshAccountObservers
 * subscribes them again whenever the selected profile changes. Profile changes go to the view
 * model and are followed by recreating the activity, and impression trackers exist only between
 * onStart and onStop.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.vk.api.sdk.auth.VKScope
import kotlin.math.min
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.objects.EnumArgument
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.LoadableWrapper.States
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.PlaylistAdapter
import ru.pelraro.channel.presentationlayer.adapters.ProfileAdapter
import ru.pelraro.channel.presentationlayer.adapters.VideoRowAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.dialogs.DismissListenerRegistry
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.dialogs.Flows
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.dialogs.PincodeResetDialog
import ru.pelraro.channel.presentationlayer.dialogs.ProfileConfigurationDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoListDialog
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.misc.toLiveData
import ru.pelraro.channel.presentationlayer.models.AccountViewModel
import ru.pelraro.channel.presentationlayer.openWebPageInCustomTabs
import ru.pelraro.channel.presentationlayer.widgets.AppbarWidget
import ru.pelraro.channel.presentationlayer.widgets.GalleryWidget
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper
import ru.pelraro.channel.presentationlayer.widgets.ScrollWidget
import ru.pelraro.channel.presentationlayer.widgets.ShimmerWidget
import ru.pelraro.channel.presentationlayer.widgets.StubWidget
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLinearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.misc.ImpressionTracker
import ru.pelraro.channel.presentationlayer.widgets.setInvisible
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.util.OkAuthType
import ru.pelraro.auth.sdk.MailRuAuthSdk
import com.vk.api.sdk.VK

/**
 * Acts as the listener for the login, swipe-card, profile list, PIN reset and profile
 * configuration flows, so those dialogs and child screens report back here instead of to the
 * activity. The login callbacks are the exception: they are passed on to the activity when it
 * implements LoginDialog.IListener.
 */
class AccountFragment : BaseFragment<AccountViewModel>(AccountViewModel::class, Screens.account),
    LoginDialog.IListener,
    TinderFragment.TinderListener,
    ProfileAdapter.ProfileListener,
    PincodeResetDialog.IListener,
    ProfileConfigurationDialog.IListener,
    DismissListenerRegistry {

    /**
     * Lazy because requireContext() cannot be called while the fragment is being constructed; the
     * first use happens when an avatar is loaded.
     */
    protected val imageSetter by lazy { ImageSetter.from(requireContext()) }

    /**
     * Assigned in onCreateView for each new view. Every lifecycle method and listener that reads
     * it, including onStart and onStop through the impression trackers, must run after that
     * assignment.
     */
    protected lateinit var viewHolder: ViewHolder

    /**
     * Created in onCreateView for each new view, so they follow the current galleries. They must
     * not be touched before onCreateView assigns them, or lateinit access throws.
     */
    protected lateinit var favouriteObserver: FavouriteGalleryObserver
    protected lateinit var historyObserver: HistoryGalleryObserver

    /**
     * Lazy and held by the fragment rather than the view, so a recreated view reuses the same
     * adapter and the list it was last given.
     */
    protected val profileAdapter by lazy {
        ProfileAdapter(layoutInflater, this)
    }

    /**
     * Used as the retry action of the video error stub; it asks the view model to check both lists
     * again with the forced flag set.
     */
    protected val retryClickListener = View.OnClickListener {
        viewModel.setFavouriteChecked(true)
        viewModel.setHistoryChecked(true)
    }

    /**
     * Non-null only between onStart and onStop; unbindImpressionTrackers detaches them and drops
     * the references, and setImpressionTrackers creates fresh ones.
     */
    private var historyImpressionTracker: ImpressionTracker<PlaylistItem>? = null
    private var favouriteImpressionTracker: ImpressionTracker<PlaylistItem>? = null

////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // inflateLayout comes from BaseFragment; the returned root is later cast to ViewGroup for
        // the transition in updateAuthorizedState.
        val view = inflateLayout(inflater, container, R.layout.content_account)

        viewHolder = ViewHolder(view)
        // Built per view so each observer holds the gallery widgets of the current view, not those
        // of a destroyed one.
        favouriteObserver = FavouriteGalleryObserver(viewHolder.favouriteGallery, FavouriteClickListener())
        historyObserver = HistoryGalleryObserver(viewHolder.historyGallery, HistoryClickListener())
        viewHolder.closeButton.setOnClickListener { navigateHome() }

        // Dragging stays off here and again in updateAuthorizedState; the offset listener fades
        // the avatar as the bar collapses.
        viewHolder.appbar.run {
            setDragEnabled(false)
            addOnOffsetChangedListener(AppBarOffsetListener())
        }

        // Each time a favourite row is bound, by either adapter, the view model is told through
        // setFavouriteChecked().
        favouriteObserver.apply {
            val listener = object : AbstractAdapter.OnBindListener {
                override fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>) {
                    viewModel.setFavouriteChecked()
                }
            }
            bindAdapterListener(listener)
        }
        favouriteObserver.videoAdapter.let {
            // Each gallery gets its own horizontal layout manager, since a RecyclerView cannot
            // share one with another.
            val manager = requireContext().createLinearLayoutManager(RecyclerView.HORIZONTAL)
            viewHolder.favouriteGallery.bindAdapter(it, manager)
        }
        viewHolder.favouriteGallery.setCaption(R.string.title_account_favourite_list)
        // Initial action; GalleryObserver.setGalleryState swaps it for the placeholder caption
        // with no listener whenever an idle result is empty.
        viewHolder.favouriteGallery.setAction(R.string.caption_account_action, favouriteActionClickListener)

        historyObserver.apply {
            val listener = object : AbstractAdapter.OnBindListener {
                override fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>) {
                    viewModel.setHistoryChecked()
                }
            }
            bindAdapterListener(listener)
        }
        historyObserver.videoAdapter.let {
            val manager = requireContext().createLinearLayoutManager(RecyclerView.HORIZONTAL)
            viewHolder.historyGallery.bindAdapter(it, manager)
        }
        viewHolder.historyGallery.setCaption(R.string.caption_account_history_list)
        viewHolder.historyGallery.setAction(R.string.caption_account_action, historyActionClickListener)

        // The profile gallery is optional in the layout, so when gallery_profile is absent no
        // adapter is set and profile list updates only reach the adapter.
        viewHolder.profileRecycler?.let { recycler ->
            recycler.adapter = profileAdapter
            recycler.layoutManager = requireContext().createLinearLayoutManager(RecyclerView.HORIZONTAL)
        }

        return view
    }

    /**
     * Only leaving picture-in-picture is handled: the container is hidden and the player is
     * attached back to playerLayout through pipWidget, when one exists.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode.not()) {
            setVisible(container, false)
            pipWidget?.attachPlayer(playerLayout)
        }
    }

    /**
     * Trackers are attached on every start and detached on every stop, so they follow visibility
     * rather than the view's lifetime.
     */
    override fun onStart() {
        super.onStart()
        setImpressionTrackers()
    }

    override fun onStop() {
        super.onStop()
        unbindImpressionTrackers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both links open in custom tabs, using URLs from string resources.
        viewHolder.termsView.setOnClickListener { openWebPageInCustomTabs(getString(R.string.terms_url)) }
        viewHolder.privacyView.setOnClickListener { openWebPageInCustomTabs(getString(R.string.privacy_url)) }

        // Every account emission, whatever its state, runs updateAuthorizedState(false). That
        // shows the signed-in layout and subscribes the video lists; the lines after it adjust the
        // controls for the current state.
        viewModel.account.observe(viewLifecycleOwner, Observer { account ->
            updateAuthorizedState(isUnauthorized = false)
            // The login plate shows and the logout control becomes invisible for any state other
            // than success, including pending and error.
            setVisible(findView(R.id.login_plate), account.isSuccessState.not())
            setInvisible(findView(R.id.logout), account.isSuccessState.not())

            setVisible(findView(R.id.profile), true)
            setVisible(findView(R.id.name), false)

            // The pending state shows the full-screen stub spinner; any other state hides it.
            setLoading(account.isPendingState)

            if (account.isErrorState) {
                // An error with a null or blank message falls back to the generic authorization
                // error string.
                val message = account.error.takeUnless { it.isNullOrBlank() }
                if (message.isNullOrBlank()) {
                    showToastMessage(getString(R.string.error_account_authorization))
                } else {
                    showToastMessage(message)
                }
            }

            val name = account.name
            // The name is used only in the success state and when it is not blank; otherwise the
            // generic title resource is used.
            val title = if (account.isSuccessState && name.isNullOrBlank().not()) {
                name!!
            } else {
                getString(R.string.title_account)
            }
            val titles = title.split(" ", limit = 2)
            viewHolder.titleLine1.text = titles.getOrNull(0)
            viewHolder.titleLine2.text = titles.getOrNull(1)
        })

        // Setting isChecked here also fires the change listener below when the state actually
        // changes, which passes the same value back to setPushEnabled.
        viewModel.pushEnabled.observe(viewLifecycleOwner, Observer { result ->
            viewHolder.pushSwitch.isChecked = result
        })
        viewHolder.pushSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setPushEnabled(isChecked)
        }

        viewModel.ageRestriction.observe(viewLifecycleOwner, Observer { result ->
            viewHolder.ageRestrictionSwitch.isChecked = result
        })

        // Profile types other than "kid" and "master" leave both switches as they are.
        viewModel.profileData.observe(viewLifecycleOwner, Observer { profile ->
            when (profile.type) {
                "kid" -> {
                    setVisible(viewHolder.ageRestrictionSwitch, false)
                    viewHolder.kidsModeSwitch.isChecked = true
                }
                "master" -> {
                    setVisible(viewHolder.ageRestrictionSwitch, true)
                    viewHolder.kidsModeSwitch.isChecked = false
                }
            }
        })
        // A missing profile counts as not a kid. Kid mode clears history and switches to the
        // default profile. Otherwise favourites are cleared and the configuration dialog opens,
        // and its result arrives in onProfileConfigured.
        viewHolder.modePlate.setOnClickListener {
            val isKids = viewModel.profileData.value?.isKid ?: false
            if (isKids) {
                viewModel.clearHistory()
                resetProfile()
            } else {
                viewModel.clearFavourites()
                findNavController().navigate(R.id.profile_configuration_dialog)
            }
        }

        viewHolder.supportServiceView.setOnClickListener {
            findNavController().navigate(R.id.support_service)
        }

        viewHolder.ageRestrictionSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAgeRestrictionEnabled(isChecked)
        }

        // Picture-in-picture needs API 26 (Android O); on older devices the switch keeps its
        // layout visibility and has no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            viewModel.pictureInPicture.observe(viewLifecycleOwner, Observer { result -> viewHolder.pictureInPictureSwitch.isChecked = result })

            setVisible(viewHolder.pictureInPictureSwitch, true)
            viewHolder.pictureInPictureSwitch.setOnCheckedChangeListener { _, isChecked ->
                viewModel.setPictureInPictureEnabled(isChecked)
            }
        }

        // The profile list is collected into the lazily created adapter; the shimmer shows only
        // while the stub reports pending, and a null stub hides it.
        viewModel.profilesProvider.profiles.toLiveData().observe(viewLifecycleOwner, Observer(profileAdapter::submitList))
        viewModel.profilesProvider.stub.toLiveData().observe(viewLifecycleOwner, Observer { stub ->
            viewHolder.profileShimmer?.let { setVisible(it, stub?.isPending ?: false) }
        })

        // Re-subscribe the video lists when another profile gets selected
        var previousProfile = viewModel.profileData.value
        // previousProfile is captured before observing, so when the value has not changed by the
        // time the first delivery arrives, it matches and no refresh runs. Only a real change
        // while the account is in a success state re-subscribes the galleries.
        viewModel.profileData.observe(viewLifecycleOwner, Observer { element ->
            if (previousProfile != element) {
                val account = viewModel.account.value
                if (account?.isSuccessState == true) {
                    refreshAccountObservers()
                }
            }

            previousProfile = element
        })

        // Attaches the player and applies the layout configuration from BaseFragment once the view
        // is fully set up.
        pipWidget?.attachPlayer(playerLayout)
        configureLayout().apply()
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    protected fun navigateHome() {
        // popBackStack returns false when there is nothing to pop; in that case home is opened
        // with account popped inclusively, so account is not left below home.
        if (findNavController().popBackStack()) return

        val options = NavOptions.Builder()
            .setPopUpTo(R.id.account, true)
            .build()
        findNavController().navigate(R.id.home, null, options)
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Safe to call when the trackers are already null, but it reads viewHolder, so it requires
     * that onCreateView has run.
     */
    fun unbindImpressionTrackers() {
        historyImpressionTracker?.detach(viewHolder.historyGallery.getRecyclerView())
        historyImpressionTracker = null

        favouriteImpressionTracker?.detach(viewHolder.favouriteGallery.getRecyclerView())
        favouriteImpressionTracker = null
    }

    /**
     * removeObservers drops every observer tied to the view lifecycle, leaving exactly one per
     * list. Observing again delivers the current value to the new observer, so the galleries
     * redraw for the newly selected profile.
     */
    protected fun refreshAccountObservers() {
        viewModel.videoFavouriteList.removeObservers(viewLifecycleOwner)
        viewModel.videoHistoryList.removeObservers(viewLifecycleOwner)

        viewModel.videoFavouriteList.observe(viewLifecycleOwner, favouriteObserver)
        viewModel.videoHistoryList.observe(viewLifecycleOwner, historyObserver)
    }

    /**
     * Each tracker's callback passes its item to the matching view model method; the trackers must
     * be attached after the gallery RecyclerViews exist.
     */
    fun setImpressionTrackers() {
        historyImpressionTracker = ImpressionTracker<PlaylistItem> { mViewModel.onHistoryClicked(it) }
            .apply {
                attach(viewHolder.historyGallery.getRecyclerView())
            }
        favouriteImpressionTracker = ImpressionTracker<PlaylistItem> { mViewModel.onFavouriteClicked(it) }
            .apply {
                attach(viewHolder.favouriteGallery.getRecyclerView())
            }
    }

    /**
     * The source is bound before navigating, so the login flow is tagged with the profile source;
     * fullscreen_mode false is passed to the login destination.
     */
    fun openLogin() {
        viewModel.bindSource(Sources.profile)
        findNavController().navigate(R.id.login, bundleOf("fullscreen_mode" to false))
    }

    /**
     * Applies Profile.createDefault() and then recreates the activity, as every other profile
     * switch in this class does.
     */
    protected fun resetProfile() {
        viewModel.onProfileChanged(Profile.createDefault())
        activity?.recreate()
    }

    /**
     * Bookmark requests from BaseFragment are delegated unchanged to the view model.
     */
    override fun createBookmarkRequest(item: PlaylistItem, isBookmarked: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        return viewModel.getVideoState(item, isBookmarked)
    }

    //region LoginDialog.IListener

    override fun onDialogDismissed() {
        (activity as? LoginDialog.IListener)?.onDialogDismissed()
    }

    /**
     * Forwarded to the activity only when it implements LoginDialog.IListener; otherwise the click
     * is ignored.
     */
    override fun onMailLoginClicked() {
        (activity as? LoginDialog.IListener)?.onMailLoginClicked()
    }

    //endregion LoginDialog.LoginListener

    //region TinderFragment.TinderListener

    override fun onCardsFinished() {
        // Pops the swipe-card screen, reapplies the layout, then turns on the history filter.
        findNavController().popBackStack() // Hiding Fragment
        configureLayout().apply()

        viewModel.setHistoryFilter(true)
    }

    //endregion TinderFragment.TinderListener

    override fun onBookmarkChanged(item: PlaylistItem, isBookmarked: Boolean) {
        // Only the favourite gallery is refreshed, and only when the item is found in its current
        // list.
        favouriteObserver.refreshItem(item)
    }

    //region PincodeResetDialog.IListener

    override fun onPinCodeEntered(pincode: String) {
        // getProfile returns the profile stored by onProfileConfigured. When one is waiting, the
        // PIN is set on it, the profile is applied and the activity is recreated. The stored
        // profile is cleared afterwards in every case.
        viewModel.getProfile()?.let {
            it.setPinCode(pincode)
            viewModel.onProfileChanged(it)

            activity?.recreate()
        }

        viewModel.setProfile(null)
    }

    //endregion

    //region ProfileConfigurationDialog.IListener

    override fun onProfileConfigured(profile: Profile) {
        // A profile that can take a PIN is stored in the view model and applied only after the PIN
        // dialog, opened with the CHILD_MODE flow, calls onPinCodeEntered. Without a PIN it is
        // applied at once.
        if (profile.isPincodeAvailable) {
            viewModel.setProfile(profile)
            findNavController().navigate(R.id.pincode_reset_dialog, bundleOf(EnumArgument.of("flow", Flows.CHILD_MODE)))
        } else {
            viewModel.onProfileChanged(profile)
            activity?.recreate()
        }
    }

    //endregion

    //region ProfileListener

    override fun onProfileClick(view: View, profile: Profile) {
        // Picking a profile from the list applies it and recreates the activity.
        viewModel.onProfileChanged(profile)
        activity?.recreate()
    }

    //endregion

    //region DismissListenerRegistry

    override fun addDismissListener(dialog: DismissibleDialog) {
        // do nothing
    }

    override fun removeDismissListener(dialog: DismissibleDialog) {
        // do nothing
    }

    //endregion

    override fun isOrientationLocked(id: Int): Boolean {
        // Dispatches on the clicked view id and returns true when the id is handled, false
        // otherwise. For each provider branch the provider is added to the view model before that
        // SDK's sign-in is started from the activity.
        when (id) {
            R.id.logout -> mViewModel.logout()
            R.id.login_plate -> openLogin()
            R.id.mail -> {
                viewModel.addProvider(ClientContext.Providers.mail)
                MailRuAuthSdk.getInstance().a(requireActivity())
            }
            R.id.vk -> {
                viewModel.addProvider(ClientContext.Providers.vk)
                VK.login(requireActivity(), listOf(VKScope.EMAIL, VKScope.PHOTOS))
            }
            R.id.ok -> {
                viewModel.addProvider(ClientContext.Providers.ok)
                Odnoklassniki.of(requireActivity())
                    .requestAuthorization(requireActivity(), "ok${getString(R.string.ok_app_id)}://authorize", OkAuthType.ANY, "LONG_ACCESS_TOKEN")
            }
            else -> return false
        }

        return true
    }

    //region protected

    protected fun setLoading(isLoading: Boolean) {
        // Switches the account stub between its pending spinner and hidden; it does not touch
        // videosStubWidget.
        if (isLoading) {
            viewHolder.stubWidget.showPending()
        } else {
            viewHolder.stubWidget.showNone()
        }
    }

    /**
     * With isUnauthorized false this needs mViewModel.account.value to be non-null, which holds
     * when it is called from the account observer. The avatar starts as the no-avatar drawable,
     * and a remote image is loaded only when the URL is not blank.
     */
    protected fun updateAuthorizedState(isUnauthorized: Boolean) {
        viewHolder.appbar.run {
            setExpanded(true, true)
            setDragEnabled(false)
        }

        setVisible(viewHolder.scroller, isUnauthorized.not())
        setVisible(viewHolder.imageView, isUnauthorized.not())

        setVisible(viewHolder.unauthorizedView, isUnauthorized)
        if (isUnauthorized) {
            // When unauthorized, only the two gallery observers are removed; the video stub
            // observer is left as it is.
            viewModel.videoHistoryList.removeObserver(historyObserver)
            viewModel.videoFavouriteList.removeObserver(favouriteObserver)
        } else {
            val account = mViewModel.account.value!!

            viewHolder.nameView.text = account.name
            viewHolder.imageView.setImageResource(R.drawable.ic_img_no_avatar)

            val avatar = account.avatar
            if (avatar.isNullOrBlank().not()) {
                imageSetter.loadPlaceholder(avatar, viewHolder.imageView, R.drawable.ic_account)
            }

            // A new observer is added on each signed-in call. It stays subscribed while the state
            // is LOADING or ERROR and removes itself after the first other state. The galleries
            // are shown only for IDLE or NONE with a successful account; for example, LOADING
            // hides them and shows the pending stub.
            viewModel.videoStubState.observe(viewLifecycleOwner, object : Observer<States> {
                override fun onChanged(state: States?) {
                    var isAuthorized = false
                    if (state == States.IDLE || state == States.NONE) {
                        isAuthorized = viewModel.account.value?.isSuccessState ?: false
                    }

                    setVisible(viewHolder.favouriteGallery, isAuthorized)
                    setVisible(viewHolder.historyGallery, isAuthorized)

                    when (state) {
                        States.LOADING -> {
                            viewHolder.videosStubWidget.run {
                                clear()
                                showPending()
                            }
                            return
                        }
                        States.ERROR -> {
                            viewHolder.videosStubWidget.run {
                                setMessage(R.string.text_video_bookmark_error)
                                setSubmitAction(R.string.text_video_bookmark_retry, retryClickListener)
                                showMessage()
                            }
                            return
                        }
                        else -> {}
                    }

                    viewHolder.videosStubWidget.showNone()
                    viewModel.videoStubState.removeObserver(this)
                }
            })

            refreshAccountObservers()
        }

        // A 400 ms AutoTransition is started on the fragment root, which must be a ViewGroup for
        // the cast to succeed.
        val transition = AutoTransition().apply {
            duration = 400
        }
        val scene = view as ViewGroup
        TransitionManager.beginDelayedTransition(scene, transition)

        viewHolder.appbar.setExpanded(true, true)
    }

    /**
     * Opens the full favourite list in a dialog that shares the compact adapter with the gallery
     * observer, so both show the same submitted list.
     */
    val favouriteActionClickListener = View.OnClickListener {
        VideoListDialog(
            R.string.title_account_favourite_list,
            favouriteObserver.compactAdapter,
            ImpressionTracker { viewModel.onFavouriteClicked(it) }
        ).show(parentFragmentManager, "VideoListDialog")
    }

    /**
     * Same as the favourite action, but for history; the dialog title uses the history list
     * string, while the gallery caption uses the caption string.
     */
    val historyActionClickListener = View.OnClickListener {
        VideoListDialog(
            R.string.title_account_history_list,
            historyObserver.compactAdapter,
            ImpressionTracker { viewModel.onHistoryClicked(it) }
        ).show(parentFragmentManager, "VideoListDialog")
    }

    // endregion

    //region class FavouriteGalleryObserver

    inner class FavouriteGalleryObserver(
        galleryWidget: GalleryWidget,
        listener: PlaylistAdapter.PlaylistListener
    ) : GalleryObserver(galleryWidget, listener, showBadge = true) {
        /**
         * An empty idle favourites list gets the placeholder caption with no click action; a
         * non-empty one gets the dialog action back.
         */
        override fun setGalleryState(galleryWidget: GalleryWidget, isEmpty: Boolean) {
            if (isEmpty) {
                galleryWidget.setAction(R.string.caption_account_action_placeholder, null)
            } else {
                galleryWidget.setAction(R.string.caption_account_action, favouriteActionClickListener)
            }
        }
    }

    //endregion FavouriteGalleryObserver

    //region class HistoryGalleryObserver

    inner class HistoryGalleryObserver(galleryWidget: GalleryWidget, listener: PlaylistAdapter.PlaylistListener) : GalleryObserver(galleryWidget, listener) {

        /**
         * Mirrors the favourite gallery rule, but restores the history dialog listener.
         */
        override fun setGalleryState(galleryWidget: GalleryWidget, isEmpty: Boolean) {
            if (isEmpty) {
                galleryWidget.setAction(R.string.caption_account_action_placeholder, null)
            } else {
                galleryWidget.setAction(R.string.caption_account_action, historyActionClickListener)
            }
        }

    }

    //endregion

    abstract inner class VideoActionListener : PlaylistAdapter.PlaylistListener {
        /**
         * Bookmark and discommend flip the current metadata flag, so a bookmarked item is
         * unbookmarked. All other actions are ignored.
         */
        override fun onItemAction(view: View, video: PlaylistItem, action: PlaylistItemHolder.IListener.Actions) {
            when (action) {
                PlaylistItemHolder.IListener.Actions.bookmark -> toggleBookmark(video, video.metadata.isBookmarked.not())
                PlaylistItemHolder.IListener.Actions.discommend -> toggleDislike(video, video.metadata.isDiscommend.not())
                else -> {}
            }
        }

        /**
         * Any open VideoListDialog is dismissed before going home, so the dialog does not stay
         * open over the home screen.
         */
        override fun onItemClick(view: View, video: PlaylistItem) {
            findDialogFragment(VideoListDialog::class)?.dismissSafely()
            navigateHome()
        }
    }

    inner class FavouriteClickListener : VideoActionListener() {
        /**
         * Unavailable videos do nothing; available ones are recorded in favourites before the
         * shared dismiss-and-go-home step.
         */
        override fun onItemClick(view: View, video: PlaylistItem) {
            if (checkAvailable(video)) {
                viewModel.addToFavourites(video)
                super.onItemClick(view, video)
            }
        }

        /**
         * Tapping the gallery stub asks for favourites to be checked again, with the forced flag
         * set.
         */
        override fun onStubClick(view: View, stub: Stub) {
            viewModel.setFavouriteChecked(true)
        }
    }

    inner class HistoryClickListener : VideoActionListener() {
        /**
         * Same as the favourite click, but records the video in history.
         */
        override fun onItemClick(view: View, video: PlaylistItem) {
            if (checkAvailable(video)) {
                viewModel.addToHistory(video)
                super.onItemClick(view, video)
            }
        }

        /**
         * Tapping the history stub asks for history to be checked again, with the forced flag set.
         */
        override fun onStubClick(view: View, stub: Stub) {
            viewModel.setHistoryChecked(true)
        }
    }

    //region class AppBarOffsetListener

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        /**
         * The video stub's bottom margin is kept equal to the app bar's total scroll range, and
         * layoutParams are assigned again only when that range differs.
         */
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            viewHolder.videosStubWidget?.let { view ->
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                if (params.bottomMargin != viewHolder.appbar.totalScrollRange) {
                    params.bottomMargin = viewHolder.appbar.totalScrollRange
                    view.layoutParams = params
                }
            }

            // verticalOffset is 0 when the bar is expanded and negative when it collapses. With
            // titleLine2.bottom 200, an offset of -50 gives alpha 0.75 and -200 gives 0. A zero or
            // negative bottom gives alpha 0 without dividing.
            val bottomOffset = viewHolder.titleLine2.bottom
            val alpha = if (bottomOffset > 0) min(1f, 1f + verticalOffset / bottomOffset.toFloat()) else 0f

            viewHolder.imageView?.alpha = alpha
        }
    }

    //endregion

    //region class GalleryObserver

    abstract inner class GalleryObserver(
        private val galleryWidget: GalleryWidget,
        listener: PlaylistAdapter.PlaylistListener,
        showProgress: Boolean = false,
        showRating: Boolean = false,
        showBadge: Boolean = false
    ) : Observer<LoadableWrapper<List<PlaylistItem>>> {

        /**
         * Both adapters share the listener and receive the same list on each change; the compact
         * adapter never shows ratings.
         */
        val videoAdapter = PlaylistAdapter(layoutInflater, listener, showProgress, showRating, showBadge)
        val compactAdapter = VideoRowAdapter(layoutInflater, listener, showProgress, false)

        /**
         * The index is looked up in the wide adapter and used for both, which holds because
         * onChanged submits the same list to each.
         */
        fun refreshItem(item: PlaylistItem?) {
            item?.let {
                val index = videoAdapter.currentList.indexOf(it)
                if (index >= 0) {
                    videoAdapter.notifyItemChanged(index)
                    compactAdapter.notifyItemChanged(index)
                }
            }
        }

        /**
         * Installs one bind listener on both adapters, so rows bound in the dialog trigger it too.
         */
        fun bindAdapterListener(bindListener: AbstractAdapter.OnBindListener) {
            videoAdapter.setBindListener(bindListener)
            compactAdapter.setBindListener(bindListener)
        }

        abstract fun setGalleryState(galleryWidget: GalleryWidget, isEmpty: Boolean)

        /**
         * A null wrapper or a null or empty value submits an empty list. The caption and empty or
         * data state change only for IDLE, so loading and error results replace the rows but keep
         * the last gallery state.
         */
        override fun onChanged(wrapper: LoadableWrapper<List<PlaylistItem>>?) {
            val items = mutableListOf<PlaylistItem>()
            wrapper?.value?.takeIf(Collection<PlaylistItem>::isNotEmpty)?.let { items.addAll(it) }
            videoAdapter.submitList(items)
            compactAdapter.submitList(items)

            if (wrapper?.state == States.IDLE) {
                if (items.isEmpty()) {
                    setGalleryState(galleryWidget, true)
                    galleryWidget.showState(GalleryWidget.States.empty)
                } else {
                    setGalleryState(galleryWidget, false)
                    galleryWidget.showState(GalleryWidget.States.data)
                }
            }
        }
    }

    //endregion GalleryObserver

    class ViewHolder(view: View) {

        /**
         * Every required view is looked up with !!, so a layout missing any of these ids throws
         * while the ViewHolder is being built.
         */
        val stubWidget: StubWidget = view.findViewById(R.id.stub)!!
        val videosStubWidget: StubWidget = view.findViewById(R.id.stub_videos)!!

        val unauthorizedView: View = view.findViewById(R.id.unauthorized)!!
        val nameView: TextView = view.findViewById(R.id.name)!!

        val appbar: AppbarWidget = view.findViewById(R.id.appbar)!!
        val favouriteGallery: GalleryWidget = view.findViewById(R.id.favourite_gallery)!!
        val historyGallery: GalleryWidget = view.findViewById(R.id.history_gallery)!!
        val scroller: ScrollWidget = view.findViewById(R.id.scroller)!!
        /**
         * The avatar view is clipped to a circle once, here, so later image loads keep the round
         * shape.
         */
        val imageView = view.findViewById<ImageView>(R.id.image)!!.also { OutlineClipper.clipCircle(it) }
        val closeButton: View = view.findViewById(R.id.close)!!
        val titleLine1: TextView = view.findViewById(R.id.title_line_1)!!
        val titleLine2: TextView = view.findViewById(R.id.title_line_2)!!
        val pushSwitch = view.findViewById<SwitchMaterial>(R.id.push_switch)!!
        val termsView: View = view.findViewById(R.id.terms)!!
        val privacyView: View = view.findViewById(R.id.privacy)!!

        val ageRestrictionSwitch = view.findViewById<SwitchMaterial>(R.id.age_restriction_switch)!!
        val kidsModeSwitch = view.findViewById<SwitchMaterial>(R.id.mode_switch)!!
        val pictureInPictureSwitch = view.findViewById<SwitchMaterial>(R.id.picture_in_picture_switch)!!
        val supportServiceView: TextView = view.findViewById(R.id.support_service)!!

        /**
         * The profile gallery and its recycler and shimmer are optional and stay null when absent;
         * callers reach them through ?.
         */
        val galleryProfileView = view.findViewById<View>(R.id.gallery_profile)
        val profileRecycler = galleryProfileView?.findViewById<RecyclerView>(R.id.recycler)
        val profileShimmer = galleryProfileView?.findViewById<ShimmerWidget>(R.id.shimmer)

        val modePlate: View = view.findViewById(R.id.mode_plate)!!

    }

    companion object
}
