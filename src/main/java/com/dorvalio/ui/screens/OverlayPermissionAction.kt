package com.dorvalio.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the system screen for this app's draw-over-other-apps permission, addressed by its package
 * name. FLAG_ACTIVITY_NEW_TASK lets it start from any Context.
 */
internal fun OverlayPermissionAction(context: Context): () -> Unit = {
    context.startActivity(Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
}
