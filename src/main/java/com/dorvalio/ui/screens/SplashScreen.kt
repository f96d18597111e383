/*
 * Shows a splash screen with a radar graphic above a title that fades in, and calls onFinished
 * once a fixed delay has passed. SplashScreen owns one endlessly repeating sweep angle. On every
 * frame it passes that angle to drawSweep and drawBlips, which draw over the static grid from
 * drawGrid. The draw order decides layering: grid first, then the translucent sweep wedges, then
 * the blips, then the border ring and centre dot on top. Blip positions and trail segments come
 * from the constant lists BLIPS and TRAIL.
 */
package com.dorvalio.ui.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin

private val BG          = Color(0xFF050B14)
private val RadarCyan   = Color(0xFF00E5FF)
private val GridColor   = Color(0xFF0A2040)
private val BlipRed     = Color(0xFFFF1744)

/**
 * Fixed targets that drawBlips reads as angleDeg, in degrees clockwise from the +x axis, and
 * radiusFraction, a fraction of the radar radius. A blip is shown only in the stretch just after
 * the sweep passes it.
 */
private val BLIPS = listOf(
    Blip(42f,  0.52f),
    Blip(118f, 0.68f),
    Blip(195f, 0.38f),
    Blip(267f, 0.61f),
    Blip(335f, 0.44f)
)

/**
 * Trail wedges that drawSweep reads as startOffset, sweep and alpha. Each offset equals the
 * previous offset plus its sweep (0+22=22, 22+22=44, 44+24=68), so the wedges tile the 92° behind
 * the leading edge without gaps, and they get fainter further back.
 */
private val TRAIL = listOf(
    Trail(0f,  22f, 0.38f),
    Trail(22f, 22f, 0.20f),
    Trail(44f, 24f, 0.10f),
    Trail(68f, 24f, 0.04f)
)

@Composable
fun SplashScreen(onFinished: () -> Unit) {

    // Auto-navigate after 3.2 seconds
    LaunchedEffect(Unit) {
        // A Unit key starts this coroutine once, when the screen enters composition, and
        // recomposition does not restart it. If the screen leaves composition before 3200 ms, the
        // coroutine is cancelled and onFinished is not called.
        delay(3200)
        onFinished()
    }

    // Animated sweep angle (0 → 360 → repeat)
    val infiniteTransition = rememberInfiniteTransition(label = "radar")
    // Linear easing with Restart gives a constant speed of one turn per 2500 ms. The jump from 360
    // back to 0 looks continuous because both values are the same direction. Over the 3200 ms
    // splash the sweep makes about 1.28 turns.
    val sweepAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue  = 360f,
        animationSpec = infiniteRepeatable(
            animation  = tween(2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sweep"
    )

    // Text fade-in
    val textVisible = remember { mutableStateOf(false) }
    // The title starts at alpha 0, begins fading at 400 ms and is fully opaque at 1300 ms, after
    // the 900 ms tween.
    LaunchedEffect(Unit) {
        delay(400)
        textVisible.value = true
    }
    val textAlpha by animateFloatAsState(
        targetValue     = if (textVisible.value) 1f else 0f,
        animationSpec   = tween(900),
        label           = "title"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BG),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ── Radar ──────────────────────────────────────────────────────
            Canvas(modifier = Modifier.size(290.dp)) {
                val cx   = size.width  / 2f
                val cy   = size.height / 2f
                // The outer ring's 1.8dp stroke is centred on maxR, so about 0.9dp of it falls
                // outside that radius. The 2dp inset keeps it from being clipped at the canvas
                // edge.
                val maxR = minOf(size.width, size.height) / 2f - 2.dp.toPx()

                // Later calls paint over earlier ones, so the sweep tints the grid and the blips
                // stay bright above the sweep.
                drawGrid(cx, cy, maxR)
                drawSweep(cx, cy, maxR, sweepAngle)
                drawBlips(cx, cy, maxR, sweepAngle)

                // Outer border ring
                drawCircle(
                    color  = RadarCyan.copy(alpha = 0.7f),
                    radius = maxR,
                    center = Offset(cx, cy),
                    style  = Stroke(width = 1.8f.dp.toPx())
                )
                // Centre dot glow
                drawCircle(
                    color  = RadarCyan.copy(alpha = 0.15f),
                    radius = 10.dp.toPx(),
                    center = Offset(cx, cy)
                )
                drawCircle(
                    color  = RadarCyan,
                    radius = 3.dp.toPx(),
                    center = Offset(cx, cy)
                )
            }

            Spacer(Modifier.height(40.dp))

            // ── Title ──────────────────────────────────────────────────────
            Text(
                text          = "NAŠA PATROLA",
                color         = Color.White.copy(alpha = textAlpha),
                fontSize      = 30.sp,
                fontWeight    = FontWeight.Black,
                letterSpacing = 5.sp,
                textAlign     = TextAlign.Center
            )
            Spacer(Modifier.height(10.dp))
            // This text follows the title's fade but tops out at alpha 0.75.
            Text(
                text          = "Upozorenja u realnom vremenu",
                color         = RadarCyan.copy(alpha = textAlpha * 0.75f),
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Light,
                letterSpacing = 1.2.sp,
                textAlign     = TextAlign.Center
            )
        }
    }
}

// ── Drawing helpers ────────────────────────────────────────────────────────

private fun DrawScope.drawGrid(cx: Float, cy: Float, r: Float) {
    val lw = 0.8.dp.toPx()
    // Concentric rings
    for (i in 1..4) {
        // Rings sit at r/4, r/2, 3r/4 and r. The outermost one is later covered by the brighter
        // border ring.
        drawCircle(
            color  = GridColor,
            radius = r * i / 4f,
            center = Offset(cx, cy),
            style  = Stroke(width = lw)
        )
    }
    // Horizontal + vertical lines
    drawLine(GridColor, Offset(cx - r, cy), Offset(cx + r, cy), lw)
    drawLine(GridColor, Offset(cx, cy - r), Offset(cx, cy + r), lw)
    // Diagonal lines
    val d = r * 0.707f
    // 0.707 is about cos 45°, so the diagonals end on the outer ring, not at the square's corners.
    drawLine(GridColor, Offset(cx - d, cy - d), Offset(cx + d, cy + d), lw)
    drawLine(GridColor, Offset(cx + d, cy - d), Offset(cx - d, cy + d), lw)
}

private fun DrawScope.drawSweep(cx: Float, cy: Float, r: Float, angle: Float) {
    val rect = Offset(cx - r, cy - r)
    val sz   = Size(r * 2f, r * 2f)

    // Fading trail arcs
    for (t in TRAIL) {
        // The wedge ends at angle - startOffset. With angle 100, the first wedge covers 78..100
        // and the second 56..78. useCenter makes each arc a pie slice from the centre.
        drawArc(
            color      = RadarCyan.copy(alpha = t.alpha),
            startAngle = angle - t.startOffset - t.sweep,
            sweepAngle = t.sweep,
            useCenter  = true,
            topLeft    = rect,
            size       = sz
        )
    }

    // Bright leading edge
    val rad = Math.toRadians(angle.toDouble())
    // cos and sin with a downward y axis turn clockwise from +x, the same convention drawArc uses.
    // This keeps the line on the leading edge of the trail.
    val ex  = cx + r * cos(rad).toFloat()
    val ey  = cy + r * sin(rad).toFloat()
    drawLine(
        color       = RadarCyan.copy(alpha = 0.95f),
        start       = Offset(cx, cy),
        end         = Offset(ex, ey),
        strokeWidth = 2.2.dp.toPx(),
        cap         = StrokeCap.Round
    )
}

private fun DrawScope.drawBlips(cx: Float, cy: Float, r: Float, sweepAngle: Float) {
    for (blip in BLIPS) {
        // How many degrees ago did the sweep cross this blip?
        val delta = ((sweepAngle - blip.angleDeg) % 360f + 360f) % 360f
        val alpha = when {
            // Alpha is full brightness for the first 4°, then steps down to about 0.86 and fades
            // linearly to 0 at 85°.
            delta < 4f    -> 1.0f
            delta < 85f   -> (1f - delta / 85f) * 0.9f
            else          -> 0f
        }
        // Alpha falls below 0.02 once delta passes about 83.1°, so near-invisible blips are
        // skipped.
        if (alpha < 0.02f) continue

        val rad = Math.toRadians(blip.angleDeg.toDouble())
        val dr  = blip.radiusFraction * r
        val bx  = cx + dr * cos(rad).toFloat()
        val by  = cy + dr * sin(rad).toFloat()

        // Faint glow halo
        drawCircle(BlipRed.copy(alpha = alpha * 0.28f), 9.dp.toPx(), Offset(bx, by))
        // Solid dot
        drawCircle(BlipRed.copy(alpha = alpha),         3.2.dp.toPx(), Offset(bx, by))
    }
}
