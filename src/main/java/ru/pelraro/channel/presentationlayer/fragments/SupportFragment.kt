/*
 * Shows a feedback screen that lists problems from the view model in a RecyclerView and sends the
 * problem the user confirms. Tapping a problem opens a confirm dialog, and the confirmation
 * returns through onProblemConfirmed, which raises problemSelected and, for custom problems,
 * starts the upload service. The files-result observer reads that flag to decide whether to show
 * an error toast or leave the screen and show the thank-you dialog. Images come from a system
 * document picker, and their metadata is read through the content resolver before it goes to the
 * adapter. View references live in a ViewHolder that exists only between createContentView and
 * onDestroyView.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.features.feedback.adapters.ProblemCustomAdapter
import ru.pelraro.channel.features.feedback.presentationlayer.models.SupportViewModel
import ru.pelraro.channel.features.feedback.presentationlayer.services.UploadImagesService
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.widgets.StubWidget
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager

class SupportFragment :
    AbstractVideoFragment2<SupportViewModel>(SupportViewModel::class, Screens.supportservice),
    FeedbackConfirmListener {

    class ViewHolder(view: View) {

        init {
            view.findViewById<StubWidget>(R.id.stub)
        }

        /**
         * The double-bang calls throw at construction if the inflated layout lacks any of these
         * ids, so a missing view fails at once rather than on first use.
         */
        val closeButton: View = view.findViewById(R.id.close)!!
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler)!!
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)!!
        val toolbarTitle: TextView = view.findViewById(R.id.toolbar_title)!!
    }

    companion object

    /**
     * The adapter is built on first access with this fragment as its listener, and it is held by
     * the fragment, so it outlives view recreation and is reattached in onContentViewAdded.
     */
    protected val mAdapter by lazy { ProblemCustomAdapter(layoutInflater, this) }

    private var holder: ViewHolder? = null
        private set

    /**
     * This is set in onProblemConfirmed and cleared by the files-result observer, so each
     * confirmation reacts to one ERROR or IDLE result and ignores results that arrive without one.
     */
    protected var problemSelected = false

    protected fun navigateToAccount() {
        // Going back below this screen is preferred (with any dialog still open over it, whose
        // entry a plain pop would take alone). When nothing can be popped, the app navigates to
        // account and pops up to support_service, which stays on the stack.
        if (findNavController().popBackStack(R.id.support_service, true)) {
            return
        }

        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.support_service, /*inclusive*/ false)
            .build()

        findNavController().navigate(R.id.account, null, navOptions)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflateLayout(inflater, container, R.layout.content_support_service).apply {
            initHolder(this)
        }
    }

    protected fun initHolder(view: View) {
        holder = createHolder(view)
    }

    protected fun createHolder(view: View) = ViewHolder(view)

    /**
     * The request code 6666 matches the one passed in onSubmit, so only picker results are handled
     * here. The coroutine runs on the main dispatcher, so resolver queries and the adapter update
     * both happen on the main thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imagesData: Intent?) {
        super.onActivityResult(requestCode, resultCode, imagesData)

        if (requestCode != 6666 || resultCode != Activity.RESULT_OK || imagesData == null) {
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val images = getAttachmentImages(imagesData)
            mAdapter.attachImages(images)
        }
    }

    /**
     * The holder is dropped so it keeps no views past the view lifecycle, and holder() throws if
     * it is called after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        holder = null
    }

    override fun onItemClick(problem: Problem) {
        // open problem confirm dialog
        findNavController().navigate(
            R.id.problem_confirm_dialog,
            bundleOf(
                "fullscreen_mode" to false,
                "arguments.problem" to problem,
                "arguments.title.hint" to problem.title
            )
        )
    }

    override fun onContentViewAdded(view: View) {
        super.onContentViewAdded(view)

        // The caption is lowercased with the device's default locale, so casing rules follow the
        // user's language.
        val title = getString(R.string.caption_feedback).lowercase(Locale.getDefault())
        holder().toolbarTitle.text = title
        holder().closeButton.setOnClickListener { navigateToAccount() }

        holder().recyclerView.apply {
            layoutManager = context.linearLayoutManager()
            adapter = this@SupportFragment.mAdapter
        }

        /*
         * Observe problems
         */
        viewModel.problemsList.observe(viewLifecycleOwner, Observer {
            val content = it.value ?: ArrayList()
            // An absent value becomes an empty list, and that list is passed through
            // Stub.addLoadableStub before submission, so the adapter receives whatever that call
            // leaves in it.
            Stub.addLoadableStub(it, content as MutableList<AbstractObject>, isForceUpdate = true)
            mAdapter.submitList(content)
        })
        viewModel.getLiveFilesResult().observe(viewLifecycleOwner, Observer {
            when (it.state) {
                LoadableWrapper.States.LOADING -> {
                }

                LoadableWrapper.States.ERROR -> {
                    if (problemSelected) {
                        showToastMessage(getString(R.string.caption_support_service_error_toast_message))
                        problemSelected = false
                    }
                }

                LoadableWrapper.States.IDLE -> {
                    if (problemSelected) {
                        problemSelected = false
                        // The report is sent: this screen closes and the thank-you dialog shows
                        // over the one below it.
                        val navController = findNavController()
                        navigateToAccount()
                        navController.navigate(R.id.problem_thank_you_dialog)
                    }
                }

                else -> {
                    // Any state other than LOADING, ERROR and IDLE hides the progress bar. Those
                    // three states leave it unchanged.
                    ViewUtils.setVisible(holder().progressBar, false)
                }
            }
        })

        observeKeyboardVisibility(viewModel.keyboardVisibility)
    }

    /**
     * Every stub click makes the view model request the problem list again.
     */
    override fun onStubClick(view: View, stub: Stub) {
        viewModel.observeProblems()
    }

    /**
     * The keyboard is hidden and the flag is raised for every problem. Non-custom problems
     * navigate only later, through the IDLE branch of the files-result observer.
     */
    override fun onProblemConfirmed(problem: Problem) {
        setKeyboardVisibility(false)
        problemSelected = true

        // do everything in background for Custom problem
        if (problem.isCustom) {
            startUploadService(problem)

            // Posting defers navigation until the current message finishes. If the view is already
            // gone, the screen does not navigate from here.
            view?.post { navigateToAccount() }
        }
    }

    override fun onSubmit() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intent, 6666)
    }

    override fun onAttachmentRemove(position: Int) {
        holder().recyclerView.smoothScrollToPosition(position)
    }

    /**
     * From API 26 the service is started as a foreground service, because that is how a service
     * can be started while the app may be in the background. context!! throws if the fragment is
     * detached.
     */
    protected fun startUploadService(problem: Problem) {
        val intent = UploadImagesService.createIntent(requireActivity(), problem)

        // run upload service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context!!, intent)
        } else {
            context?.startService(intent)
        }
    }

    /**
     * The result is empty when the fragment has no context or the intent carries no URIs. URIs for
     * which readAttachment returns null are skipped, so the list can be shorter than the
     * selection.
     */
    fun getAttachmentImages(imagesData: Intent): List<AttachmentImage> {
        val items = ArrayList<AttachmentImage>()

        val resolver = context?.applicationContext?.contentResolver

        if (null != resolver) {
            // A single picked document arrives in data and several arrive in clipData. clipData is
            // preferred, so data is read only when no clipData is present.
            if (null != imagesData.data && null == imagesData.clipData) {
                val item = readAttachment(imagesData.data!!, resolver)
                item?.let { items.add(it) }
            } else if (null != imagesData.clipData) {
                val clipData = imagesData.clipData!!
                for (i in 0 until clipData.itemCount) {
                    val item = readAttachment(clipData.getItemAt(i).uri, resolver)
                    item?.let { items.add(it) }
                }
            }
        }

        return items
    }

    /**
     * A null cursor gives null, and a cursor with no rows throws IllegalStateException. use closes
     * the cursor on either path.
     */
    protected fun readAttachment(uri: Uri, resolver: ContentResolver): AttachmentImage? {
        val cursor: Cursor? = resolver.query(uri, null, null, null, null)
        cursor?.use {
            return when (it.moveToFirst()) {
                true -> {
                    val displayName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    // SIZE is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException. An unknown (null) size counts as 0.
                    val size = it.getString(it.getColumnIndex(OpenableColumns.SIZE))?.toLong() ?: 0L
                    AttachmentImage(displayName, size, uri.toString())
                }

                false -> throw IllegalStateException()
            }
        }
        return null
    }

    /**
     * This throws NullPointerException outside the window from createContentView to onDestroyView,
     * so callers must run only while the view exists.
     */
    protected fun holder(): ViewHolder {
        return holder!!
    }
}
