/*
 * Uses the base factory's default timeouts without extra configuration.
 */
package ru.pelraro.tns

internal class DefaultHttpClientFactory : BaseHttpClientFactory()
