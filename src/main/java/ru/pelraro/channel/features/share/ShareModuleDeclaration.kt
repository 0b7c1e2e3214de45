/*
 * Declares the share feature's Koin definitions. Each definition object pulls a Context from the
 * scope, and the deeplink handler also pulls a Branch instance, and invoke registers them.
 * Resolution fails unless another loaded module provides those types.
 */
package ru.pelraro.channel.features.share

import android.content.Context
import io.branch.referral.Branch
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.pelraro.channel.features.share.branch.DeferredDeeplinkHandler
import ru.pelraro.channel.features.share.branch.ShareFactory

object ShareModuleDeclaration : ( Module ) -> Unit {

    object DeferredDeeplinkHandlerFactory : Function2<Scope, DefinitionParameters, DeferredDeeplinkHandler> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ) : DeferredDeeplinkHandler {
            val context: Context = scope.get()
            // Branch is taken from the container, not created here.
            val branch: Branch = scope.get()
            return  DeferredDeeplinkHandler(context, branch)
        }
    }

    object ShareFactoryProvider : Function2<Scope, DefinitionParameters, ShareFactory> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ) : ShareFactory {
            val context: Context = scope.get()
            return ShareFactory(context)
        }
    }

    override fun invoke(module: Module){
        module.apply {
            // A new handler is built on each request.
            factory(definition = DeferredDeeplinkHandlerFactory)
            // Only one ShareFactory exists, bound to the Context resolved the first time.
            single(definition = ShareFactoryProvider)
        }
    }
}
