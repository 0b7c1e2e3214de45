/*
 * Declares an abstract view model base that adds no members of its own to
 * AbstractAuthorizationViewModel.
 */
package ru.pelraro.channel.presentationlayer.models

abstract class AuthorizationBaseViewModel : AbstractAuthorizationViewModel()
