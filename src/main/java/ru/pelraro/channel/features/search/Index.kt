/*
 * Builds the Koin module for search by running SearchModuleDeclaration on it.
 */
package ru.pelraro.channel.features.search

import org.koin.dsl.module

val searchModule = module(moduleDeclaration = SearchModuleDeclaration)
