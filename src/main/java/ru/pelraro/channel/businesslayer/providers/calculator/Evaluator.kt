/*
 * Contract for turning a problem string into its answer, returned as text.
 */
package ru.pelraro.channel.businesslayer.providers.calculator

interface Evaluator {
    fun evaluate(problem: String): String
}
