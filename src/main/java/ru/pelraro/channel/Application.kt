/*
 * Concrete application that registers XRayAcraSenderFactory as ACRA's report sender and calls
 * ACRA.init in attachBaseContext. In ACRA's sender process it skips the assembly setup and the
 * service locator, so Koin never starts there.
 */
package ru.pelraro.channel

import android.content.Context
import org.acra.ACRA
import org.acra.annotation.AcraCore
import ru.pelraro.channel.xray.datalayer.acra.XRayAcraSenderFactory

@AcraCore(reportSenderFactoryClasses = [XRayAcraSenderFactory::class])
class Application : AbstractApplication() {

    override fun handleCreate() {
        super.handleCreate()

        if (ACRA.isACRASenderServiceProcess()) {
            return
        }

        // Сборка приложения, заполнение настроек
        val assembly = AssemblyHolder.getAssembly()
        assembly.initialize(applicationContext)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ACRA.init(this)
    }

    /**
     * Returning null makes getSystemService go straight to the platform, since no Koin graph
     * exists in this process.
     */
    override fun createSystemServiceLocator(): SystemServiceLocator? {
        if (ACRA.isACRASenderServiceProcess()) {
            return null
        }
        return super.createSystemServiceLocator()
    }
}
