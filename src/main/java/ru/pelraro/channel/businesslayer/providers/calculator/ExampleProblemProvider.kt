/*
 * Produces a random problem of the form a + b * c, with a from 1 to 10 and b and c from 2 to 10,
 * so the multiplication must bind first for the right answer.
 */
package ru.pelraro.channel.businesslayer.providers.calculator

class ExampleProblemProvider : ProblemProvider {
    override fun getProblem(): String {
        val a = (1..10).random()
        val b = (2..10).random()
        val c = (2..10).random()
        return "$a + $b * $c"
    }

    companion object
}
