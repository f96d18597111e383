package com.dorvalio.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.internal.Lambda

class EditErrorSetter(val editError: MutableState<String?>) :
    Lambda<Unit>(1), Function1<String, Unit> {
    /**
     * Any message passed in replaces the previous edit error.
     */
    override fun invoke(it: String) {
        editError.value = it
    }
}
