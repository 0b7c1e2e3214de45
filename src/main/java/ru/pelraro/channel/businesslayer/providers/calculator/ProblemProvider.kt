/*
 * Supplies a problem as a string, as ExampleProblemProvider does.
 */
package ru.pelraro.channel.businesslayer.providers.calculator

interface ProblemProvider {
    fun getProblem(): String
}
