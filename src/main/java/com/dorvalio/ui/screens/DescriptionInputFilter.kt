/*
 * Stores a new description only if it has at most 200 characters; longer input leaves the previous
 * text unchanged.
 */
package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState

internal class DescriptionInputFilter(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (text.length <= 200) description.value = text
    }
}
