/*
 * Maps each RadarType to a display label, a marker colour and a road-sign kind, and draws that
 * sign. TrafficSignIcon paints the sign shape on a Canvas and lays a Material icon over it inside
 * one Box, so callers pass only a sign type and a modifier.
 */
package com.dorvalio.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CarCrash
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocalPolice
import androidx.compose.material.icons.filled.Traffic
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import com.dorvalio.data.model.RadarType
import com.dorvalio.util.MarkerIconFactory

/**
 * The same wording as the warning categories in SettingsScreen.
 */
fun radarTypeLabel(type: RadarType): String = when (type) {
    // An exhaustive when with no else: a new RadarType will not compile until it gets a label here
    // and a sign in radarTypeToSignType.
    RadarType.FIXED           -> "Fiksni radar"
    RadarType.MOBILE          -> "Mobilni radar"
    RadarType.SECTION         -> "Sekcijski radar"
    RadarType.RED_LIGHT       -> "Radar na semaforu"
    RadarType.TRAFFIC_CONTROL -> "Kontrola saobraćaja"
    RadarType.TRAFFIC_JAM     -> "Gužva"
    RadarType.ACCIDENT        -> "Saobraćajna nesreća"
    RadarType.ROAD_WORKS      -> "Radovi na putu"
    RadarType.ANPR            -> "ANPR kamera"
}

/**
 * The map marker's accent colour, so a type looks the same on the map and in lists.
 */
fun radarTypeColor(type: RadarType): Color = Color(MarkerIconFactory.radarColor(type))

/**
 * Section and red-light radars share the fixed and camera signs; a traffic control shows the patrol sign.
 */
fun radarTypeToSignType(type: RadarType): TrafficSignType = when (type) {
    // ANPR, like red light, maps to the camera sign, so nine radar types fold into seven signs.
    RadarType.FIXED, RadarType.SECTION -> TrafficSignType.FIXED_RADAR
    RadarType.MOBILE                   -> TrafficSignType.MOBILE_RADAR
    RadarType.RED_LIGHT, RadarType.ANPR -> TrafficSignType.CAMERA
    RadarType.TRAFFIC_CONTROL          -> TrafficSignType.PATROL
    RadarType.TRAFFIC_JAM              -> TrafficSignType.TRAFFIC_JAM
    RadarType.ACCIDENT                 -> TrafficSignType.ACCIDENT
    RadarType.ROAD_WORKS               -> TrafficSignType.ROAD_WORKS
}

/**
 * A plain road sign: radars and cameras on a red-ringed disc, hazards on a red-edged triangle, the
 * patrol on a blue square. The glyph fills about half of the sign.
 */
@Composable
fun TrafficSignIcon(type: TrafficSignType, modifier: Modifier = Modifier) {
    val red = Color(0xFFD32F2F)
    val blue = Color(0xFF1565C0)
    // The three hazard signs get a triangle; this flag also moves the glyph lower and makes it
    // smaller.
    val triangle = type == TrafficSignType.ROAD_WORKS || type == TrafficSignType.ACCIDENT ||
        type == TrafficSignType.TRAFFIC_JAM
    // Used as an expression, this when must cover every TrafficSignType, so each sign kind must
    // name a glyph.
    val glyph = when (type) {
        TrafficSignType.MOBILE_RADAR -> Icons.Default.DirectionsCar
        TrafficSignType.FIXED_RADAR  -> Icons.Default.CameraAlt
        TrafficSignType.PATROL       -> Icons.Default.LocalPolice
        TrafficSignType.ROAD_WORKS   -> Icons.Default.Construction
        TrafficSignType.ACCIDENT     -> Icons.Default.CarCrash
        TrafficSignType.CAMERA       -> Icons.Default.Videocam
        TrafficSignType.TRAFFIC_JAM  -> Icons.Default.Traffic
    }
    // The triangle's glyph sits low, where the triangle is widest.
    Box(modifier, contentAlignment = if (triangle) BiasAlignment(0f, 0.45f) else Alignment.Center) {
        // The Canvas fills the Box and is drawn first, so the Icon below paints over the sign.
        Canvas(Modifier.fillMaxSize()) {
            // s is the shorter side, and o centres an s-by-s square: a 60 by 40 box gives s = 40
            // and o = (10, 0).
            val s = size.minDimension
            val o = Offset((size.width - s) / 2, (size.height - s) / 2)
            // The stroke width is a tenth of s, which is 4 when s is 40.
            val edge = s * 0.1f
            when {
                // Patrol is a filled blue rounded square with corners of 18% of s and no border.
                type == TrafficSignType.PATROL -> drawRoundRect(
                    blue, o, Size(s, s), CornerRadius(s * 0.18f)
                )
                triangle -> {
                    val path = Path().apply {
                        // The vertices are inset by half the stroke because a stroke is centred on
                        // its path; with s = 40, the apex sits 2 below the top and the base 2
                        // above the bottom.
                        moveTo(o.x + s / 2, o.y + edge / 2)
                        lineTo(o.x + s - edge / 2, o.y + s - edge / 2)
                        lineTo(o.x + edge / 2, o.y + s - edge / 2)
                        close()
                    }
                    // The white fill goes first and the red stroke on top; reversed, the fill
                    // would cover the inner half of the stroke.
                    drawPath(path, Color.White)
                    drawPath(path, red, style = Stroke(edge))
                }
                else -> {
                    // A ring radius of s/2 minus half the stroke puts the ring's outer edge on the
                    // disc's rim; the canvas center equals o plus s/2 on both axes.
                    drawCircle(Color.White, s / 2, center)
                    drawCircle(red, s / 2 - edge / 2, center, style = Stroke(edge))
                }
            }
        }
        // The glyph is sized as a fraction of the Box, not of s: 42% on triangles and 50%
        // otherwise. It is white only on the blue patrol sign and black on the white signs.
        Icon(
            glyph, null,
            modifier = Modifier.fillMaxSize(if (triangle) 0.42f else 0.5f),
            tint = if (type == TrafficSignType.PATROL) Color.White else Color.Black
        )
    }
}
