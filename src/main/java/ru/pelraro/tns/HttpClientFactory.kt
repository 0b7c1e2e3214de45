/*
 * A marker interface with no members, implemented by BaseHttpClientFactory.
 */
package ru.pelraro.tns

interface HttpClientFactory
