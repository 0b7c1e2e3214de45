/*
 * Checks two providers under Robolectric with no Koin graph. PinCodeValidator keeps a PIN in the
 * "PincodeProvider" preferences store. ProblemResolver gets a problem from ExampleProblemProvider
 * and solves expressions with ExpressionEvaluator. The remote logger is obtained before each test.
 */
package ru.pelraro.channel.businesslayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.businesslayer.providers.PinCodeValidator
import ru.pelraro.channel.businesslayer.providers.ProblemResolver
import ru.pelraro.channel.businesslayer.providers.calculator.ExampleProblemProvider
import ru.pelraro.channel.businesslayer.providers.calculator.ExpressionEvaluator
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createPreferences

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PinAndProblemTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startLogger() = RemoteLogHolder.getLoggerInstance(app)

    @Test
    fun storedPinChecksAndWrongOneDoesNot() {
        PinCodeValidator(createPreferences(app, "PincodeProvider")).store("2580")
        // a later validator reads the same salt and hash
        val validator = PinCodeValidator(createPreferences(app, "PincodeProvider"))
        assertTrue(validator.validate("2580"))
        // The same digits in reverse order fail, so validation depends on order and not only on
        // which digits appear.
        assertFalse(validator.validate("0852"))
    }

    @Test
    fun mathsProblemIsSolvedWithOperatorPrecedence() {
        val resolver = ProblemResolver(ExpressionEvaluator(), ExampleProblemProvider())
        val problem = resolver.describeProblem()
        // The problem is expected in the form "a + b * c"; splitting on both separators gives
        // three parts, and toInt or the destructuring fails on any other shape.
        val (a, b, c) = problem.split(" + ", " * ").map { it.toInt() }
        // Multiplication first: for "2 + 3 * 4" the answer is 14, not 20.
        assertEquals("${a + b * c}", resolver.solve(problem))
        // The dash is read as minus and applied left to right: 8 – 3 = 5, then 5 – 2 = 3, not 8 –
        // (3 – 2) = 7.
        assertEquals("3", resolver.solve("8 – 3 – 2"))
        // ":" divides and the brackets go first: 4 + 5 = 9, then 9 : 3 = 3.
        assertEquals("3", resolver.solve("(4 + 5) : 3"))
    }
}
