/*
 * Sends describeProblem to the ProblemProvider and solve to the Evaluator, so callers reach both
 * through one object.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.businesslayer.providers.calculator.Evaluator
import ru.pelraro.channel.businesslayer.providers.calculator.ProblemProvider

public class ProblemResolver(private val solver: Evaluator, private val problemFactory: ProblemProvider) {

    fun describeProblem() = problemFactory.getProblem()

    fun solve(problem: String) = solver.evaluate(problem)
}
