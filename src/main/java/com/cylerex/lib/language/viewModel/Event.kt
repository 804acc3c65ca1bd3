package com.cylerex.lib.language.viewModel

/**
 * Wraps a value that is to be handled once: contentIfNotHandled gives it the first time and null
 * after that, so an observer that attaches again does not act on the same value twice.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    val contentIfNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
