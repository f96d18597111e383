/*
 * Chooses the AnimatedContent transition for the top bar from the direction of an integer state
 * change. When the target is higher, new content fades in over 110 ms while sliding down from
 * above, and old content fades out over 80 ms while sliding downward. Otherwise the slides are
 * mirrored.
 */
package com.dorvalio.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal class HudTopBarContentTransform : Function1<AnimatedContentTransitionScope<Int>, ContentTransform> {
    override fun invoke(transition: AnimatedContentTransitionScope<Int>): ContentTransform {
        // Equal states take the else branch, so a repeated value animates like a decrease.
        return if (transition.targetState > transition.initialState) {
            (
                fadeIn(animationSpec = tween(110))
                    .plus(slideInVertically(initialOffsetY = HudTopBarEnterOffset))
                ) togetherWith (
                fadeOut(animationSpec = tween(80))
                    .plus(slideOutVertically(targetOffsetY = HudTopBarExitOffset))
                )
        } else {
            (
                fadeIn(animationSpec = tween(110))
                    .plus(slideInVertically(initialOffsetY = HudTopBarReverseEnterOffset))
                ) togetherWith (
                fadeOut(animationSpec = tween(80))
                    .plus(slideOutVertically(targetOffsetY = HudTopBarReverseExitOffset))
                )
        }
    }
}
