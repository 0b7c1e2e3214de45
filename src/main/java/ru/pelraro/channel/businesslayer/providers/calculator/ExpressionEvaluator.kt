/*
 * Evaluates infix integer arithmetic given as text and returns the result as a string. The input
 * is first normalized, then scanned once while two stacks are kept: values in st and pending
 * operators and parentheses in op. Whenever an operator is popped, applyOperator folds the top two
 * values into one.
 */
package ru.pelraro.channel.businesslayer.providers.calculator

import java.util.LinkedList

class ExpressionEvaluator : Evaluator {
    override fun evaluate(problem: String): String {
        return calculate(normalize(problem))
    }

    // Shunting-yard evaluation of an integer expression with parentheses
    protected fun calculate(problem: String): String {
        val st = LinkedList<Int>()
        val op = LinkedList<Char>()
        var i = 0
        while (i < problem.length) {
            val current = problem[i]
            // An open parenthesis has precedence -1, so the loop at the operator branch stops at
            // it and never applies it.
            if (current == openParen) {
                op.add(openParen)
            } else if (current == closeParen) {
                // Unwinds every operator back to the matching open parenthesis, then drops that
                // parenthesis.
                while (op.last != openParen) applyOperator(st, op.removeLast())
                op.removeLast()
            } else if (isOperator(current)) {
                // Using >= makes equal-precedence operators left-associative: for 8-3-2 the second
                // minus first applies 8-3, giving 5-2 = 3 rather than 8-1. In 3+4*2 the * does not
                // pop +, so the result is 3+8 = 11.
                while (op.isNotEmpty() && precedence(op.last) >= precedence(current)) applyOperator(st, op.removeLast())
                op.add(current)
            } else {
                var number = ""
                while (i < problem.length && problem[i].isDigit()) number += problem[i++]
                // The digit loop stops one past the number, and this step back offsets the ++i
                // below so the next character is not skipped.
                i--
                st.add(number.toInt())
            }
            ++i
        }
        while (!op.isEmpty()) applyOperator(st, op.removeLast())
        // An empty input leaves st empty, and first then throws NoSuchElementException.
        return "${st.first}"
    }

    /**
     * Strips all whitespace and maps the en dash, colon and middle dot to -, / and *, so only
     * these ASCII operators reach calculate.
     */
    protected fun normalize(text: String) = text.replace("\\s".toRegex(), "")
            .replace("–", "$minus")
            .replace(":", "$divide")
            .replace("·", "$multiply")

    protected fun applyOperator(stack: LinkedList<Int>, op: Char) {
        // The right operand is popped first because it was pushed last, so 8 and 3 under minus
        // give 5, not -5.
        val right = stack.removeLast(); val left = stack.removeLast()
        when (op) {
            minus -> stack.add(left - right)
            plus -> stack.add(left + right)
            // Integer division truncates toward zero, so 7/2 gives 3. A zero divisor throws
            // ArithmeticException.
            divide -> stack.add(left / right)
            multiply -> stack.add(left * right)
        }
    }

    protected fun isOperator(ch: Char) = ch in operators
    protected fun precedence(op: Char): Int {
        return when {
            op == plus || op == minus -> 1
            op == divide || op == multiply -> 2
            else -> -1
        }
    }

    companion object {
        private val openParen = '('
        private val closeParen = ')'
        private val minus = '-'
        private val plus = '+'
        private val divide = '/'
        private val multiply = '*'
        private val operators = setOf(minus, plus, divide, multiply)
    }
}
