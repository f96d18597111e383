/*
 * Renders three password inputs whose text lives in MutableState objects owned by the caller. Each
 * keystroke writes directly into state that SaveProfileAction later reads and ClearPasswordFields
 * resets. The function is an extension on AnimatedVisibilityScope, so it needs that receiver, as
 * supplied inside AnimatedVisibility content. A shared passVisible flag switches plain-text
 * display for the new password field only, and the other two fields stay masked.
 */
package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

// Current, new and confirmation password fields of the profile's password change section.
@Composable
fun AnimatedVisibilityScope.PasswordChangeContent(
    currentPass: MutableState<String>,
    newPass: MutableState<String>,
    confirmNewPass: MutableState<String>,
    passVisible: MutableState<Boolean>
) {
    // Stacks the fields with 10 dp gaps, aligned to the start edge.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start) {
        // The current password is always masked and has no visibility toggle, unlike the new
        // password field below.
        OutlinedTextField(
            value = currentPass.value,
            onValueChange = { currentPass.value = it },
            label = { Text("Trenutna lozinka") },
            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            )
        // Tapping the trailing button flips passVisible, which recomposes this field with either
        // no transformation or the password mask.
        OutlinedTextField(
            value = newPass.value,
            onValueChange = { newPass.value = it },
            label = { Text("Nova lozinka") },
            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
            trailingIcon = {
                IconButton(onClick = { passVisible.value = !passVisible.value }) {
                    // The icon shows the opposite state: VisibilityOff while the text is shown and
                    // Visibility while it is masked.
                    Icon(
                        if (passVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = null
                    )
                }
            },
            visualTransformation = if (passVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        )
        // This field is flagged as an error only once something is typed and it differs from the
        // new password. For example, new "abc" with confirm "ab" is red, while an empty confirm is
        // not.
        OutlinedTextField(
            value = confirmNewPass.value,
            onValueChange = { confirmNewPass.value = it },
            label = { Text("Potvrdi novu lozinku") },
            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
            isError = confirmNewPass.value.isNotEmpty() && confirmNewPass.value != newPass.value,
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        )
    }
}
