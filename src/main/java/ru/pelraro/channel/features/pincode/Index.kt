/*
 * Builds the Koin module for the pin code feature: three view models, plus factories for the code
 * validator and for a ProblemResolver assembled from the Evaluator and ProblemProvider bound
 * below.
 */
package ru.pelraro.channel.features.pincode

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.providers.CodeValidator
import ru.pelraro.channel.businesslayer.providers.PinCodeValidator
import ru.pelraro.channel.businesslayer.providers.ProblemResolver
import ru.pelraro.channel.businesslayer.providers.calculator.Evaluator
import ru.pelraro.channel.businesslayer.providers.calculator.ExampleProblemProvider
import ru.pelraro.channel.businesslayer.providers.calculator.ExpressionEvaluator
import ru.pelraro.channel.businesslayer.providers.calculator.ProblemProvider
import ru.pelraro.channel.modules.namedStore as getPropertyValue
import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel
import ru.pelraro.channel.presentationlayer.models.CaptchaMathViewModel
import ru.pelraro.channel.presentationlayer.models.PinCodeResetViewModel

/**
 * Returns the one module object held in index rather than building a new one per call.
 */
fun getPincodeModule(): Module = index

private val index = module {

    viewModel { BasePinCodeViewModel() }

    viewModel { CaptchaMathViewModel() }

    viewModel { PinCodeResetViewModel() }

    // Each injection builds a new PinCodeValidator, passing whatever getPropertyValue returns for
    // the PincodeProvider key at that moment.
    factory<CodeValidator> { PinCodeValidator(getPropertyValue("PincodeProvider")) }

    factory<Evaluator> { ExpressionEvaluator() }

    factory<ProblemProvider>{ ExampleProblemProvider() }

    factory<ProblemResolver>{ ProblemResolver(solver = get<Evaluator>(), problemFactory = get<ProblemProvider>()) }

}
