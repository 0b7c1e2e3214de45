/*
 * Builds the Koin module for sharing by running ShareModuleDeclaration on it.
 */
package ru.pelraro.channel.features.share

import org.koin.dsl.module

 val shareModule = module(moduleDeclaration = ShareModuleDeclaration)
