/*
 * Base activity that binds a Koin view model of the given class and ties it to the lifecycle. The
 * view model's start runs after the superclass onStart, and its onPause runs before the superclass
 * onStop. Clicks sent to defaultClickHandler reach onViewClicked by view id, and a layout
 * inflation that fails is attempted once more.
 */
package ru.pelraro.channel.presentationlayer.activities

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

abstract class AbstractActivity<VM : AbstractViewModel>(clazz: KClass<VM>) : AppCompatActivity() {

    /**
     * Resolved once, on first access. Below API 26 the feature query is skipped and the result is
     * false.
     */
    private val hasFeaturePictureInPicture by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        else
            false
    }

    /**
     * Created lazily by Koin for the class passed to the constructor.
     */
    protected val mViewModel: VM by viewModel(clazz)

    protected open fun showToast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    protected open fun showToastById(id: Int) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show()
    }

    open fun defaultClickHandler(v: View) {
        onViewClicked(v.id)
    }

    protected open fun onViewClicked(viewId: Int) {

    }

    fun isLandscape() =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    protected val viewModel: VM
        get() = mViewModel

    /**
     * Finishing and then starting with the same intent reopens this screen with its original
     * extras.
     */
    protected open fun restartActivity() {
        RemoteLogHolder.e("AbstractActivity", "reset")
        finish()
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
    }

    override fun onStop() {
        viewModel.onPause()
        super.onStop()
    }

    // A failed inflation is logged and tried once more.
    protected open fun inflateLayout(inflater: LayoutInflater, parent: ViewGroup?, layoutId: Int): View =
        try {
            inflater.inflate(layoutId, parent, false)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            inflater.inflate(layoutId, parent, false)
        }

    companion object
}
