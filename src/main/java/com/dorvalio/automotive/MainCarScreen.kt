package com.dorvalio.automotive

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned

import androidx.car.app.model.CarColor
import androidx.car.app.model.CarText
import androidx.car.app.model.ForegroundCarColorSpan

/**
 * Each color takes a day variant then a dark-mode variant.
 */
private val COLOR_RED = CarColor.createCustom(0xFFD32F2F.toInt(), 0xFFEF5350.toInt())
private val COLOR_ORANGE = CarColor.createCustom(0xFFE65100.toInt(), 0xFFFF9800.toInt())
private val COLOR_BLUE = CarColor.createCustom(0xFF2196F3.toInt(), 0xFF64B5F6.toInt())
private val COLOR_GREEN = CarColor.createCustom(0xFF2E7D32.toInt(), 0xFF66BB6A.toInt())
private val COLOR_MUTED = CarColor.createCustom(0xFF788291.toInt(), 0xFF8C96A5.toInt())
private val COLOR_WHITE = CarColor.createCustom(Color.WHITE, Color.WHITE)

private fun coloredText(text: String, color: CarColor): CarText {
    val spannable = SpannableString(text)
    // The span covers the whole string, so all the text is drawn in one color.
    spannable.setSpan(ForegroundCarColorSpan.create(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return CarText.Builder(spannable).build()
}
