/*
 * Application base that runs the subclass's handleCreate hook in onCreate and only then builds a
 * SystemServiceLocator. getSystemService asks that locator first and falls back to the platform
 * lookup when the locator is absent or returns null for the name.
 */
package ru.pelraro.channel

abstract class AbstractApplication : android.app.Application() {

    companion object {
        private const val TAG = "AbstractApplication"
    }

    protected open fun handleCreate() {
        e.c.a.a.a(TAG, "handleCreate").a()
        val startTs = System.currentTimeMillis()
        e.c.a.a.b.a(TAG, "handleCreate", System.currentTimeMillis() - startTs, "void")
    }

    protected open fun createSystemServiceLocator() : SystemServiceLocator? = SystemServiceLocator()

    private var serviceLocator: SystemServiceLocator? = null

    /**
     * Until onCreate assigns serviceLocator, or if createSystemServiceLocator returned null, every
     * name goes straight to the platform.
     */
    override fun getSystemService(name: String): Any? {
        serviceLocator?.apply {
            resolveSystemService(name)?.let {
                return it
            }
        }
        return super.getSystemService(name)
    }

    final override fun onCreate() {
        e.c.a.a.a(TAG, "onCreate").a()
        val startTs = System.currentTimeMillis()
        super.onCreate()

        handleCreate()
        // Built after handleCreate; its fields are injected lazily by Koin, so Koin must be
        // running by the first lookup rather than at this point.
        serviceLocator = createSystemServiceLocator()

        e.c.a.a.b.a(TAG, "onCreate", System.currentTimeMillis() - startTs, "void")
    }
}
