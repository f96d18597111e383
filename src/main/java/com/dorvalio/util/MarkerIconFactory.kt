/*
 * Draws map marker icons into bitmaps at runtime with the Android Canvas API. The radar and patrol
 * builders both go through build. It sizes a bitmap from screen density and paints a shadowed
 * white disc with an accent ring and a pointer below it. It then passes a square inside the ring
 * to a drawing lambda and, for positive confirmation counts, overlays a count badge. drawRadarSign
 * picks one draw function per RadarType, and each of these makes its own Paint and places shapes
 * as fractions of that square. createNavArrowBitmap works apart from build and returns a plain
 * Bitmap of an arrow disc; nothing is cached, so every call allocates a new bitmap.
 */
package com.dorvalio.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable

import com.dorvalio.data.model.RadarType

/**
 * Has no fields, so calls share no state; each call allocates its own Bitmap, Canvas and Paint
 * objects.
 */
object MarkerIconFactory {

    /**
     * Ring and pointer take radarColor(type) and the sign comes from drawRadarSign(type), so both
     * always follow the same RadarType. A confirmations value of zero or below draws no badge.
     */
    fun createRadarIcon(context: Context, type: RadarType, confirmations: Int = 0): BitmapDrawable =
        build(context, radarColor(type), confirmations) { canvas, l, t, w, h, d ->
            drawRadarSign(canvas, type, l, t, w, h, d)
        }

    /**
     * Passes the same colour literal that radarColor returns for TRAFFIC_CONTROL and draws through
     * the same drawPatrolSign, so with equal counts a patrol icon matches a TRAFFIC_CONTROL radar
     * icon exactly.
     */
    fun createPatrolIcon(context: Context, confirmations: Int = 0): BitmapDrawable =
        build(context, Color.parseColor("#1565C0"), confirmations) { canvas, l, t, w, h, d ->
            drawPatrolSign(canvas, l, t, w, h, d)
        }

    /**
     * This when is used as an expression with no else branch, so adding a RadarType value fails to
     * compile until it gets a colour here. drawRadarSign also needs a branch for the new value, or
     * the icon gets no sign.
     */
    fun radarColor(type: RadarType): Int = when (type) {
        RadarType.FIXED            -> Color.parseColor("#D32F2F")
        RadarType.MOBILE           -> Color.parseColor("#E65100")
        RadarType.SECTION          -> Color.parseColor("#7B1FA2")
        RadarType.RED_LIGHT        -> Color.parseColor("#F57F17")
        RadarType.TRAFFIC_CONTROL  -> Color.parseColor("#1565C0")
        RadarType.TRAFFIC_JAM      -> Color.parseColor("#F9A825")
        RadarType.ACCIDENT         -> Color.parseColor("#C62828")
        RadarType.ROAD_WORKS       -> Color.parseColor("#FF8F00")
        RadarType.ANPR             -> Color.parseColor("#0277BD")
    }

    // ── Core builder ─────────────────────────────────────────────────────────

    private fun build(
        context: Context,
        accentColor: Int,
        confirmations: Int = 0,
        drawFn: (Canvas, Float, Float, Float, Float, Float) -> Unit
    ): BitmapDrawable {
        // Every size below is a dp figure times density d, so the marker keeps its physical size
        // across screens. At d = 2: sz = 108 px, totalH = 108 + 48 = 156 px, cx = cy = 54 and r =
        // 50.
        val d = context.resources.displayMetrics.density
        // toInt truncates: at d = 2.625 the 141.75 px square becomes 141 px, and the pointer area
        // adds (24 * d).toInt() = 63, giving totalH = 204.
        val sz = (54 * d).toInt()
        val totalH = sz + (24 * d).toInt()
        val bmp = Bitmap.createBitmap(sz, totalH, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // The disc is centred in the top sz-by-sz square; the extra height below holds only the
        // pointer.
        val cx = sz / 2f; val cy = cx
        // The 2 dp margin keeps the offset shadow inside the bitmap, since its right edge reaches
        // sz - 0.5 dp.
        val r = cx - 2 * d
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.parseColor("#40000000")
        p.style = Paint.Style.FILL
        // The shadow is drawn first and shifted down-right, so the white disc drawn next hides all
        // of it except a crescent on that side.
        c.drawCircle(cx + 1.5f * d, cy + 2.5f * d, r, p)
        p.color = Color.WHITE
        c.drawCircle(cx, cy, r, p)
        p.color = accentColor
        // The stroke is centred on radius r - 2 dp, so its 3.5 dp width spans r - 3.75 dp to r -
        // 0.25 dp and stays inside the white disc.
        p.style = Paint.Style.STROKE
        p.strokeWidth = 3.5f * d
        c.drawCircle(cx, cy, r - 2f * d, p)
        // The base runs 14 dp wide, 1 dp above the square's bottom. The tip sits 25 dp lower, at
        // the horizontal centre of the bitmap's bottom edge.
        val notch = Path().apply {
            moveTo(cx - 7f * d, sz - 1f * d)
            lineTo(cx + 7f * d, sz - 1f * d)
            lineTo(cx, totalH.toFloat())
            close()
        }
        // The paint is still in STROKE mode from the ring; without the switch, only the triangle's
        // outline would be drawn.
        p.color = accentColor; p.style = Paint.Style.FILL
        c.drawPath(notch, p)
        // Shares the tip but covers only the right 4 dp of the base, so the translucent fill
        // shades that side of the pointer.
        val notchShadow = Path().apply {
            moveTo(cx + 3f * d, sz - 1f * d)
            lineTo(cx + 7f * d, sz - 1f * d)
            lineTo(cx, totalH.toFloat())
            close()
        }
        p.color = Color.parseColor("#25000000")
        c.drawPath(notchShadow, p)
        // The sign area is the square around a circle 4.5 dp inside r. At d = 2 that gives inR =
        // 41, l = t = 13 and an 82 px square. t uses cx, which equals cy, so the square is centred
        // on the disc. Since inR is about 20.5 dp, w is about 41 dp, and 0.1 w is about 4 dp. The
        // canvas is not clipped, so shapes near the corners fall outside the inner circle.
        val inR = r - 4.5f * d
        val l = cx - inR; val t = cx - inR; val inW = inR * 2; val inH = inR * 2
        drawFn(c, l, t, inW, inH, d)
        // The badge is drawn after the sign so it lies on top.
        if (confirmations > 0) drawConfirmationBadge(c, cx, cy, r, d, confirmations)
        // Building the drawable from the context's resources gives it those resources' screen
        // density.
        return BitmapDrawable(context.resources, bmp)
    }

    // ── Confirmation badge ────────────────────────────────────────────────────

    private fun drawConfirmationBadge(c: Canvas, cx: Float, cy: Float, r: Float, d: Float, count: Int) {
        // The badge centre sits 0.62 r right of and above the disc centre. At d = 2 it is at (85,
        // 23) with radius 18, so it spans x 67 to 103 inside the 108 px width.
        val br = 9f * d
        val bcx = cx + r * 0.62f
        val bcy = cy - r * 0.62f
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.parseColor("#2E7D32")
        p.style = Paint.Style.FILL
        c.drawCircle(bcx, bcy, br, p)
        // The white stroke over the fill's edge separates the badge from the ring under it.
        p.color = Color.WHITE
        p.style = Paint.Style.STROKE
        p.strokeWidth = 1.5f * d
        c.drawCircle(bcx, bcy, br, p)
        // Counts above 99 collapse to "99+", and labels of two or three characters get the smaller
        // text. Examples: 5 gives "5" at 7.5 dp, 42 gives "42" at 6.5 dp and 250 gives "99+" at
        // 6.5 dp.
        val label = if (count > 99) "99+" else count.toString()
        val tp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = if (count > 9) 6.5f * d else 7.5f * d
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        // drawText places text by its baseline. Lowering the baseline by half the measured label
        // height puts the glyphs roughly centred on bcy.
        val rect = Rect()
        tp.getTextBounds(label, 0, label.length, rect)
        c.drawText(label, bcx, bcy + rect.height() / 2f, tp)
    }

    // ── Drawing dispatcher ───────────────────────────────────────────────────

    private fun drawRadarSign(c: Canvas, type: RadarType, l: Float, t: Float, w: Float, h: Float, d: Float) {
        // Every branch draws into the same square from build. TRAFFIC_CONTROL reuses the drawing
        // that createPatrolIcon uses.
        when (type) {
            RadarType.FIXED            -> drawFixedSign(c, l, t, w, h, d)
            RadarType.MOBILE           -> drawMobileSign(c, l, t, w, h, d)
            RadarType.SECTION          -> drawSectionSign(c, l, t, w, h, d)
            RadarType.RED_LIGHT        -> drawRedLightSign(c, l, t, w, h, d)
            RadarType.TRAFFIC_CONTROL  -> drawPatrolSign(c, l, t, w, h, d)
            RadarType.TRAFFIC_JAM      -> drawTrafficJamSign(c, l, t, w, h, d)
            RadarType.ACCIDENT         -> drawAccidentSign(c, l, t, w, h, d)
            RadarType.ROAD_WORKS       -> drawRoadWorksSign(c, l, t, w, h, d)
            RadarType.ANPR             -> drawAnprSign(c, l, t, w, h, d)
        }
    }

    // ── MOBILE: vehicle carrying camera ──────────────────────────────────────

    private fun drawMobileSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        // One Paint serves every shape here, and its settings carry over from step to step. Each
        // step sets only what it changes, so the order of the assignments matters.
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Warning triangle background
        val tri = Path().apply {
            // The base corners sit at 6% and 94% of the width and the base at 88% of the height,
            // with the apex near the top centre.
            moveTo(l + w * 0.5f, t + h * 0.06f)
            lineTo(l + w * 0.94f, t + h * 0.88f)
            lineTo(l + w * 0.06f, t + h * 0.88f)
            close()
        }
        // The same path is filled and then stroked, so the outline covers the fill's edge.
        p.color = Color.parseColor("#FFC107"); p.style = Paint.Style.FILL
        c.drawPath(tri, p)
        p.color = Color.parseColor("#E65100"); p.style = Paint.Style.STROKE
        p.strokeWidth = 2.5f * d; p.strokeCap = Paint.Cap.ROUND; p.strokeJoin = Paint.Join.ROUND
        c.drawPath(tri, p)

        // ── Vehicle geometry ──
        val tL = l + w * 0.20f
        // The vehicle spans 20% to 74% of the width, and tW is that span. Its vertical offsets are
        // also fractions of tW, so the silhouette scales with width alone. At d = 2, w = 82 gives
        // tW ≈ 44.3.
        val tR = l + w * 0.74f
        val tW = tR - tL
        val wY = t + h * 0.81f     // wheel centre-y
        val bBot = t + h * 0.64f   // cab bottom line

        // Vehicle body silhouette
        val truck = Path().apply {
            // The outline climbs the rear, crosses the roof at bBot - 0.13 tW, drops down the
            // front to the wheel line and closes along wY.
            moveTo(tL + tW * 0.05f, wY)
            lineTo(tL, wY - tW * 0.10f)
            lineTo(tL + tW * 0.05f, wY - tW * 0.24f)
            lineTo(tL + tW * 0.18f, bBot)
            lineTo(tL + tW * 0.29f, bBot - tW * 0.13f)
            lineTo(tL + tW * 0.59f, bBot - tW * 0.13f)
            lineTo(tL + tW * 0.74f, bBot)
            lineTo(tR - tW * 0.04f, wY - tW * 0.14f)
            lineTo(tR, wY)
            close()
        }
        p.color = Color.parseColor("#263238"); p.style = Paint.Style.FILL; p.strokeWidth = 0f
        c.drawPath(truck, p)

        // Windshield
        val wind = Path().apply {
            moveTo(tL + tW * 0.19f, bBot - tW * 0.01f)
            lineTo(tL + tW * 0.30f, bBot - tW * 0.13f)
            lineTo(tL + tW * 0.58f, bBot - tW * 0.13f)
            lineTo(tL + tW * 0.73f, bBot - tW * 0.01f)
            close()
        }
        p.color = Color.argb(100, 128, 222, 234); p.style = Paint.Style.FILL
        c.drawPath(wind, p)

        // Wheels
        val wR = tW * 0.075f
        // Wheel radius is 7.5% of tW, about 3.3 px at d = 2. Each wheel is a dark circle with a
        // lighter hub 0.4 times its size painted on top.
        p.color = Color.parseColor("#1A1A1A")
        c.drawCircle(tL + tW * 0.22f, wY, wR, p)
        p.color = Color.parseColor("#CCCCCC")
        c.drawCircle(tL + tW * 0.22f, wY, wR * 0.4f, p)
        p.color = Color.parseColor("#1A1A1A")
        c.drawCircle(tL + tW * 0.78f, wY, wR, p)
        p.color = Color.parseColor("#CCCCCC")
        c.drawCircle(tL + tW * 0.78f, wY, wR * 0.4f, p)

        // Camera – rounded rect on the roof
        val cX = tL + tW * 0.37f; val cY = bBot - tW * 0.21f
        // The box runs from 0.21 tW to 0.11 tW above bBot. It overlaps the roof line at 0.13 tW by
        // 0.02 tW, so it looks mounted on the roof.
        val cW = tW * 0.20f;      val cH = tW * 0.10f
        p.color = Color.parseColor("#D84315"); p.style = Paint.Style.FILL
        c.drawRoundRect(RectF(cX, cY, cX + cW, cY + cH), 2f * d, 2f * d, p)

        // Lens housing (circle at the right edge of camera)
        val lX = cX + cW; val lY = cY + cH / 2f
        // The lens is centred on the box's right edge at half its height. It is drawn as three
        // concentric circles, each smaller one over the last.
        val lR = tW * 0.028f
        p.color = Color.parseColor("#90A4AE")
        c.drawCircle(lX, lY, lR, p)
        p.color = Color.parseColor("#0D0D0D")
        c.drawCircle(lX, lY, tW * 0.017f, p)
        // Glass
        p.color = Color.argb(165, 100, 181, 246)
        c.drawCircle(lX, lY, tW * 0.008f, p)

        // Detection rays fanning from lens, fading with distance
        p.style = Paint.Style.STROKE; p.strokeCap = Paint.Cap.ROUND; p.strokeWidth = 1.8f * d
        // Three arcs, i = 1 to 3, have radius i × 0.085 tW and alpha (0.9 − 0.2 i) × 255
        // truncated: 178, 127 and 76, so farther arcs fade. At d = 2 the radii are about 3.8, 7.5
        // and 11.3 px. STROKE style is needed; with FILL and useCenter false, drawArc would fill
        // chord segments.
        for (i in 1 until 4) {
            val range = i * tW * 0.085f
            p.color = Color.argb(((0.9f - i * 0.2f) * 255).toInt(), 255, 143, 0)
            // Starting at −55° with a 110° sweep centres each arc on 0°, which points right on a
            // Canvas, so the fan opens from the lens's right side.
            c.drawArc(
                RectF(lX - range, lY - range, lX + range, lY + range),
                -55f, 110f, false, p
            )
        }
    }

    // ── FIXED: pole speed camera ─────────────────────────────────────────────

    private fun drawFixedSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val cx = l + w * 0.5f; val cy = t + h * 0.5f
        val r = w * 0.46f

        // Circle backdrop
        p.color = Color.WHITE; p.style = Paint.Style.FILL
        c.drawCircle(cx, cy, r, p)
        // The outline is stroked 2 dp inside the 0.46 w backdrop.
        p.color = Color.parseColor("#D32F2F"); p.style = Paint.Style.STROKE; p.strokeWidth = 4f * d
        c.drawCircle(cx, cy, r - 2f * d, p)
        // Diagonal slash
        p.strokeCap = Paint.Cap.ROUND
        // Uses the outline's STROKE paint with a round cap, running from lower-left to upper-right
        // through the centre. It is drawn before the camera body, which covers its middle.
        c.drawLine(l + w * 0.20f, t + h * 0.80f, l + w * 0.80f, t + h * 0.20f, p)

        // Vertical pole
        p.style = Paint.Style.STROKE; p.strokeWidth = 3f * d; p.strokeCap = Paint.Cap.ROUND
        // The pole runs from cy + 0.18 h to cy + 0.35 h, below the body's bottom at cy + 0.12 h.
        p.color = Color.parseColor("#616161")
        c.drawLine(cx, cy + h * 0.18f, cx, cy + h * 0.35f, p)

        // Camera arm
        p.strokeWidth = 2.5f * d
        // The arm runs right from the centre. It is drawn before the body, which reaches 0.17 w
        // and covers all but its last 0.01 w.
        c.drawLine(cx, cy + h * 0.02f, cx + w * 0.18f, cy + h * 0.02f, p)

        // Camera body
        p.color = Color.parseColor("#424242"); p.style = Paint.Style.FILL
        c.drawRoundRect(RectF(cx - w * 0.17f, cy - h * 0.10f, cx + w * 0.17f, cy + h * 0.12f), 3f * d, 3f * d, p)

        // Lens housing on left front of camera
        p.color = Color.parseColor("#BDBDBD")
        // Lens radii are fixed dp values, not fractions of w. They still scale with the sign
        // because w is itself about 41 dp. The layers are a 4.5 dp housing, a 2.8 dp dark ring and
        // 1.3 dp translucent glass.
        c.drawCircle(cx - w * 0.07f, cy + h * 0.01f, 4.5f * d, p)
        p.color = Color.parseColor("#1A1A1A")
        c.drawCircle(cx - w * 0.07f, cy + h * 0.01f, 2.8f * d, p)
        // lens glass
        p.color = Color.argb(153, 100, 181, 246)
        c.drawCircle(cx - w * 0.07f, cy + h * 0.01f, 1.3f * d, p)
    }

    // ── SECTION: dual arrows ─────────────────────────────────────────────────

    private fun drawSectionSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.parseColor("#7B1FA2")
        p.style = Paint.Style.STROKE; p.strokeWidth = 2.2f * d; p.strokeCap = Paint.Cap.ROUND
        val midY = t + h * 0.5f
        val left = l + w * 0.08f; val right = l + w * 0.92f
        // The base line is dashed 4 dp on and 3 dp off from 8% to 92% of the width. The effect is
        // cleared right after, so the arrowheads and bars draw solid.
        p.pathEffect = DashPathEffect(floatArrayOf(4f * d, 3f * d), 0f)
        c.drawLine(left, midY, right, midY, p)
        p.pathEffect = null

        // Both arrowheads are open chevrons, paths left unclosed and stroked. The left point sits
        // at 10% of the width facing left and the right one at 90% facing right. Each arm reaches
        // 0.12 w across and 0.10 h up or down.
        val lx = l + w * 0.10f
        val arm = w * 0.12f; val ah = h * 0.10f
        val lArrow = Path().apply {
            moveTo(lx + arm, midY - ah); lineTo(lx, midY); lineTo(lx + arm, midY + ah)
        }
        c.drawPath(lArrow, p)
        val rx = l + w * 0.90f
        val rArrow = Path().apply {
            moveTo(rx - arm, midY - ah); lineTo(rx, midY); lineTo(rx - arm, midY + ah)
        }
        c.drawPath(rArrow, p)

        // Two thinner bars 0.06 w apart straddle the centre, each 0.28 h tall and crossing the
        // dashed line.
        p.strokeWidth = 1.5f * d
        val camX = l + w * 0.47f; val camH = h * 0.14f
        c.drawLine(camX, midY - camH, camX, midY + camH, p)
        val camX2 = l + w * 0.53f
        c.drawLine(camX2, midY - camH, camX2, midY + camH, p)
    }

    // ── RED_LIGHT: traffic signal ─────────────────────────────────────────────

    private fun drawRedLightSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val cx = l + w * 0.5f
        // The housing is 0.28 w wide and spans 10% to 90% of the height. The lamps at 24%, 50% and
        // 76% are 0.26 h apart, each 3.5 dp in radius.
        val bW = w * 0.28f; val bH = h * 0.80f
        val bL = cx - bW / 2; val bT = t + h * 0.10f
        // alpha must come after color, because assigning color also replaces alpha; the other
        // order would lose the translucency.
        p.color = Color.parseColor("#222222"); p.alpha = 180; p.style = Paint.Style.FILL
        c.drawRoundRect(RectF(bL, bT, bL + bW, bT + bH), 3f * d, 3f * d, p)
        p.alpha = 255
        p.color = Color.parseColor("#FF5252"); c.drawCircle(cx, t + h * 0.24f, 3.5f * d, p)
        p.color = Color.parseColor("#FFD740"); c.drawCircle(cx, t + h * 0.50f, 3.5f * d, p)
        p.color = Color.parseColor("#69F0AE"); c.drawCircle(cx, t + h * 0.76f, 3.5f * d, p)
        // The outline is stroked last so it sits over the housing's rim and the lamps never cover
        // it.
        p.color = Color.WHITE; p.style = Paint.Style.STROKE; p.strokeWidth = 1.8f * d
        c.drawRoundRect(RectF(bL, bT, bL + bW, bT + bH), 3f * d, 3f * d, p)
    }

    // ── TRAFFIC_CONTROL: police car ───────────────────────────────────────────

    private fun drawPatrolSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        // Draws the patrol sign for both TRAFFIC_CONTROL radar icons and createPatrolIcon.
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val cx = l + w * 0.5f; val cy = t + h * 0.5f
        val r = w * 0.46f

        // Background circle
        p.color = Color.parseColor("#1565C0"); p.style = Paint.Style.FILL
        c.drawCircle(cx, cy, r, p)
        // A translucent ring 1.5 dp inside the edge of the 0.46 w circle.
        p.color = Color.argb(76, 66, 165, 245); p.style = Paint.Style.STROKE; p.strokeWidth = 2.5f * d
        c.drawCircle(cx, cy, r - 1.5f * d, p)

        // Car body white
        p.color = Color.WHITE; p.alpha = 234; p.style = Paint.Style.FILL
        // alpha is set after color for the same reason as elsewhere. The body is 0.60 w wide and
        // spans cy + 0.04 h to cy + 0.22 h.
        c.drawRoundRect(
            RectF(cx - w * 0.30f, cy + h * 0.04f, cx + w * 0.30f, cy + h * 0.22f),
            3f * d, 3f * d, p
        )
        // Windshield
        p.alpha = 204
        // The same white at lower alpha. This box overlaps the body's top between cy + 0.04 h and
        // cy + 0.06 h.
        c.drawRoundRect(
            RectF(cx - w * 0.20f, cy - h * 0.10f, cx + w * 0.20f, cy + h * 0.06f),
            2.5f * d, 2.5f * d, p
        )
        p.alpha = 255
        // Red/blue light bar
        p.color = Color.parseColor("#E53935")
        // The bar sits above the windshield and splits at cx into two halves, each 0.20 w wide, in
        // different colours.
        c.drawRoundRect(
            RectF(cx - w * 0.20f, cy - h * 0.14f, cx, cy - h * 0.08f),
            2f * d, 2f * d, p
        )
        p.color = Color.parseColor("#1E88E5")
        c.drawRoundRect(
            RectF(cx, cy - h * 0.14f, cx + w * 0.20f, cy - h * 0.08f),
            2f * d, 2f * d, p
        )

        // Wheels
        p.color = Color.parseColor("#0D47A1")
        // Wheels at cy + 0.23 h with a 4 dp radius, about 0.1 w, are drawn after the body, so they
        // cover its bottom edge at cy + 0.22 h.
        c.drawCircle(cx - w * 0.18f, cy + h * 0.23f, 4f * d, p)
        c.drawCircle(cx + w * 0.18f, cy + h * 0.23f, 4f * d, p)

        // Gold star
        p.color = Color.parseColor("#FFD700")
        // The star is centred inside the body at cy + 0.13 h, with a 5.5 dp outer radius and a 2.5
        // dp inner radius.
        c.drawPath(starPath(cx, cy + h * 0.13f, 5.5f * d, 2.5f * d), p)
    }

    // ── ROAD_WORKS: warning triangle with worker ─────────────────────────────

    private fun drawRoadWorksSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Orange warning triangle
        val tri = Path().apply {
            // The corners are the same as in the ACCIDENT and TRAFFIC_JAM signs, so those three
            // share an outline and differ in colours and contents.
            moveTo(l + w * 0.50f, t + h * 0.05f)
            lineTo(l + w * 0.95f, t + h * 0.90f)
            lineTo(l + w * 0.05f, t + h * 0.90f)
            close()
        }
        p.color = Color.parseColor("#FF8F00"); p.style = Paint.Style.FILL
        c.drawPath(tri, p)
        p.color = Color.parseColor("#4E2600"); p.style = Paint.Style.STROKE
        p.strokeWidth = 2.5f * d; p.strokeCap = Paint.Cap.ROUND; p.strokeJoin = Paint.Join.ROUND
        c.drawPath(tri, p)

        // Hard hat
        p.color = Color.parseColor("#FF8F00"); p.style = Paint.Style.FILL
        // With useCenter true, a 180° start and a 180° sweep fill the upper half of the oval,
        // since Canvas angles run clockwise from the right; this gives a dome. The BUTT cap on the
        // next line keeps the brim flush at 35% and 51% of the width.
        c.drawArc(
            RectF(l + w * 0.37f, t + h * 0.30f, l + w * 0.49f, t + h * 0.39f),
            180f, 180f, true, p
        )
        p.color = Color.parseColor("#4E2600"); p.style = Paint.Style.STROKE; p.strokeWidth = 1.5f * d
        p.strokeCap = Paint.Cap.BUTT
        c.drawLine(l + w * 0.35f, t + h * 0.39f, l + w * 0.51f, t + h * 0.39f, p)

        // Worker
        val wx = l + w * 0.43f
        // The worker is centred on 0.43 w: head at 0.44 h, body from 0.49 h to 0.68 h, and arms
        // across 0.33 w to 0.53 w at 0.56 h. The legs splay 0.06 w to each side, reaching 0.80 h.
        val wHeadY = t + h * 0.44f
        // Head
        p.color = Color.parseColor("#FFCC80"); p.style = Paint.Style.FILL
        c.drawCircle(wx, wHeadY, 3.5f * d, p)

        // Body
        p.color = Color.parseColor("#2D2D2D"); p.style = Paint.Style.STROKE
        p.strokeWidth = 2f * d; p.strokeCap = Paint.Cap.ROUND
        c.drawLine(wx, t + h * 0.49f, wx, t + h * 0.68f, p)
        // Arms
        c.drawLine(l + w * 0.33f, t + h * 0.56f, l + w * 0.53f, t + h * 0.56f, p)
        // Legs
        c.drawLine(wx, t + h * 0.68f, l + w * 0.37f, t + h * 0.80f, p)
        c.drawLine(wx, t + h * 0.68f, l + w * 0.49f, t + h * 0.80f, p)

        // Shovel
        p.color = Color.parseColor("#795548"); p.strokeWidth = 2.5f * d
        // The handle slants from (0.60 w, 0.36 h) down to (0.57 w, 0.76 h). The blade, filled next
        // from 0.73 h to 0.81 h, covers its lower end.
        c.drawLine(l + w * 0.60f, t + h * 0.36f, l + w * 0.57f, t + h * 0.76f, p)
        p.color = Color.parseColor("#9E9E9E"); p.style = Paint.Style.FILL
        c.drawRoundRect(
            RectF(l + w * 0.53f, t + h * 0.73f, l + w * 0.63f, t + h * 0.81f),
            1.5f * d, 1.5f * d, p
        )
    }

    // ── ACCIDENT: warning triangle with two cars and collision ────────────────

    private fun drawAccidentSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Red-tinted warning triangle
        val tri = Path().apply {
            moveTo(l + w * 0.50f, t + h * 0.05f)
            lineTo(l + w * 0.95f, t + h * 0.90f)
            lineTo(l + w * 0.05f, t + h * 0.90f)
            close()
        }
        p.color = Color.parseColor("#C62828"); p.style = Paint.Style.FILL
        c.drawPath(tri, p)
        p.color = Color.parseColor("#FF8A80"); p.style = Paint.Style.STROKE
        p.strokeWidth = 2.5f * d; p.strokeCap = Paint.Cap.ROUND; p.strokeJoin = Paint.Join.ROUND
        c.drawPath(tri, p)

        // Car 1 – left (white, body)
        p.color = Color.argb(224, 255, 255, 255); p.style = Paint.Style.FILL
        // The two bodies mirror each other about the centre, at 0.12 to 0.42 w and 0.58 to 0.88 w,
        // leaving a 0.16 w gap for the burst.
        c.drawRoundRect(
            RectF(l + w * 0.12f, t + h * 0.58f, l + w * 0.42f, t + h * 0.74f),
            2.5f * d, 2.5f * d, p
        )
        // windshield
        p.alpha = 178
        // Only alpha changes, so the windshield keeps car 1's RGB and draws more translucent over
        // the top of the body.
        c.drawRoundRect(
            RectF(l + w * 0.18f, t + h * 0.49f, l + w * 0.36f, t + h * 0.60f),
            2f * d, 2f * d, p
        )

        // Car 2 – right (pink, body)
        p.color = Color.argb(224, 255, 205, 210); p.alpha = 224
        // argb already sets alpha to 224. The windshield then drops to 178 on the same RGB.
        c.drawRoundRect(
            RectF(l + w * 0.58f, t + h * 0.58f, l + w * 0.88f, t + h * 0.74f),
            2.5f * d, 2.5f * d, p
        )
        p.alpha = 178
        c.drawRoundRect(
            RectF(l + w * 0.64f, t + h * 0.49f, l + w * 0.82f, t + h * 0.60f),
            2f * d, 2f * d, p
        )

        // Collision burst
        val cx = l + w * 0.5f; val cy = t + h * 0.64f
        // The burst centre lies in the gap between the cars at 0.64 h, inside the bodies' 0.58 to
        // 0.74 h band.
        val burstR = 5.5f * d
        p.color = Color.argb(242, 255, 238, 88); p.style = Paint.Style.STROKE
        p.strokeWidth = 2.5f * d; p.strokeCap = Paint.Cap.ROUND; p.alpha = 242
        // Eight rays at 0°, 45° and so on up to 315°, each 5.5 dp long from the centre. Ray 0
        // points right, and ray 2 at 90° points down because Canvas y grows downward.
        for (angle in 0 until 8) {
            val rad = (angle * 45.0 * Math.PI / 180.0).toFloat()
            c.drawLine(
                cx, cy,
                cx + kotlin.math.cos(rad) * burstR, cy + kotlin.math.sin(rad) * burstR, p
            )
        }
        // The same RGB at lower alpha fills a 2.5 dp dot over the rays' shared origin.
        p.style = Paint.Style.FILL; p.alpha = 178
        c.drawCircle(cx, cy, 2.5f * d, p)
    }

    // ── ANPR: license plate with roadside camera on pole ──────────────────────

    private fun drawAnprSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Rounded background panel
        val inset = w * 0.04f
        // The panel is inset 4% on each side with a 6 dp corner radius. Its translucent outline is
        // stroked on the same rectangle after the fill.
        val left  = l + inset; val top  = t + h * 0.04f
        val right = l + w - inset; val bot = t + h * 0.96f
        p.color = Color.parseColor("#0277BD"); p.style = Paint.Style.FILL
        c.drawRoundRect(RectF(left, top, right, bot), 6f * d, 6f * d, p)
        p.color = Color.argb(89, 79, 195, 247); p.style = Paint.Style.STROKE; p.strokeWidth = 2f * d
        c.drawRoundRect(RectF(left, top, right, bot), 6f * d, 6f * d, p)

        // Character strip on plate
        p.color = Color.parseColor("#37474F"); p.style = Paint.Style.FILL
        // The strip spans 6% to 94% of the width and 78% to 92% of the height; a short translucent
        // dash marks its centre.
        c.drawRect(RectF(l + w * 0.06f, t + h * 0.78f, l + w * 0.94f, t + h * 0.92f), p)
        p.color = Color.argb(102, 255, 255, 255)
        p.style = Paint.Style.STROKE; p.strokeWidth = 2f * d; p.strokeCap = Paint.Cap.ROUND
        c.drawLine(l + w * 0.47f, t + h * 0.83f, l + w * 0.53f, t + h * 0.83f, p)

        // Camera mount pole
        p.color = Color.parseColor("#B0BEC5"); p.strokeWidth = 3.5f * d; p.strokeCap = Paint.Cap.SQUARE
        // Uprights at 20% and 80% of the width run from 0.36 h down to the strip's top at 0.78 h,
        // joined by a crossbar at 0.36 h. SQUARE caps extend each line half its width past its
        // ends, so the corners meet filled.
        val pLX = l + w * 0.20f; val pRX = l + w * 0.80f; val poleY = t + h * 0.36f
        c.drawLine(pLX, poleY, pLX, t + h * 0.78f, p)
        c.drawLine(pRX, poleY, pRX, t + h * 0.78f, p)
        c.drawLine(pLX, poleY, pRX, poleY, p)

        // Camera box hanging at center of pole
        val boxCX = l + w * 0.50f; val boxY = t + h * 0.34f
        // The box top at 0.34 h sits just above the crossbar, so the box hangs over it. The lens
        // is at the box's centre, with a small highlight 1.5 dp left of and 0.02 h above the lens
        // centre.
        val boxW = w * 0.22f; val boxH = h * 0.14f
        p.color = Color.parseColor("#37474F"); p.style = Paint.Style.FILL
        c.drawRoundRect(
            RectF(boxCX - boxW / 2, boxY, boxCX + boxW / 2, boxY + boxH),
            2.5f * d, 2.5f * d, p
        )
        // Lens
        p.color = Color.parseColor("#90A4AE")
        c.drawCircle(boxCX, boxY + boxH / 2f, 4f * d, p)
        p.color = Color.parseColor("#1A237E")
        c.drawCircle(boxCX, boxY + boxH / 2f, 2.5f * d, p)
        p.color = Color.argb(153, 255, 255, 255)
        c.drawCircle(boxCX - 1.5f * d, boxY + h * 0.05f, 1f * d, p)

        // Detection scan line across plate
        p.color = Color.argb(220, 0, 230, 118); p.style = Paint.Style.STROKE
        // The line runs from upper-left (0.06 w, 0.42 h) to lower-right (0.94 w, 0.90 h) and ends
        // inside the strip. It is drawn last, so it crosses everything.
        p.strokeWidth = 1.8f * d; p.strokeCap = Paint.Cap.ROUND
        c.drawLine(
            l + w * 0.06f, t + h * 0.42f,
            l + w * 0.94f, t + h * 0.90f, p
        )
    }

    // ── TRAFFIC_JAM: congestion icon ──────────────────────────────────────────

    private fun drawTrafficJamSign(c: Canvas, l: Float, t: Float, w: Float, h: Float, d: Float) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // Warning triangle background
        val tri = Path().apply {
            moveTo(l + w * 0.5f, t + h * 0.05f)
            lineTo(l + w * 0.95f, t + h * 0.90f)
            lineTo(l + w * 0.05f, t + h * 0.90f)
            close()
        }
        p.color = Color.parseColor("#F9A825"); p.style = Paint.Style.FILL
        c.drawPath(tri, p)
        p.color = Color.parseColor("#4E2600"); p.style = Paint.Style.STROKE
        p.strokeWidth = 2.5f * d; p.strokeCap = Paint.Cap.ROUND; p.strokeJoin = Paint.Join.ROUND
        c.drawPath(tri, p)

        // Red stop warning marks (two converging lines at top)
        val arrowCY = t + h * 0.30f
        // Both lines slope down to a point below their upper ends, forming a V 0.14 w wide and
        // 0.06 h tall centred at 0.30 h. The style is still STROKE from the outline.
        p.color = Color.argb(229, 211, 47, 47)
        p.strokeWidth = 2f * d; p.strokeCap = Paint.Cap.ROUND
        val hw = w * 0.07f; val vh = h * 0.03f
        c.drawLine(l + w * 0.5f - hw, arrowCY - vh, l + w * 0.5f, arrowCY + vh, p)
        c.drawLine(l + w * 0.5f + hw, arrowCY - vh, l + w * 0.5f, arrowCY + vh, p)

        // Slow car 1
        val car1CenterY = t + h * 0.43f
        // The cars stack down the triangle and widen with it: 17%, 21% and 25% of w at 43%, 58%
        // and 73% of the height. Each drawCar call overwrites the paint, and nothing else is drawn
        // after them.
        val car1Width   = w * 0.17f
        drawCar(h, l, w, p, c, d, car1CenterY, car1Width)

        // Slow car 2
        val car2CenterY = t + h * 0.58f
        val car2Width   = w * 0.21f
        drawCar(h, l, w, p, c, d, car2CenterY, car2Width)

        // Slow car 3
        val car3CenterY = t + h * 0.73f
        val car3Width   = w * 0.25f
        drawCar(h, l, w, p, c, d, car3CenterY, car3Width)
    }

    /**
     * centerY is the vertical centre of the car and carWidth is its width. The car is always
     * centred on l + w/2. This function changes the paint's color and style, so callers must set
     * both again before drawing anything else.
     */
    private fun drawCar(h: Float, l: Float, w: Float, p: Paint, c: Canvas, d: Float, centerY: Float, carWidth: Float) {
        // Car height is fixed at 9% of h whatever the width, so wider cars look flatter. The
        // windshield spans 72% of the width in the upper part. The taillights sit near the bottom
        // at ±30% of the width, with a fixed 1.8 dp radius.
        val carH = h * 0.09f
        val carCenterX = l + w * 0.5f
        p.color = Color.parseColor("#1A237E")
        p.style = Paint.Style.FILL
        c.drawRoundRect(RectF(carCenterX - carWidth / 2, centerY - carH / 2, carCenterX + carWidth / 2, centerY + carH / 2), 1.8f * d, 1.8f * d, p)

        // Windshield
        p.color = Color.argb(140, 187, 222, 251)
        c.drawRoundRect(RectF(carCenterX - carWidth * 0.36f, centerY - carH * 0.4f, carCenterX + carWidth * 0.36f, centerY - carH * 0.08f), 1f * d, 1f * d, p)

        // Taillights
        p.color = Color.parseColor("#FF1744")
        val tlY = centerY + carH * 0.4f
        c.drawCircle(carCenterX - carWidth * 0.3f, tlY, 1.8f * d, p)
        c.drawCircle(carCenterX + carWidth * 0.3f, tlY, 1.8f * d, p)
    }

    // ── Navigation arrow ──────────────────────────────────────────────────────

    /**
     * Creates the blue position/bearing arrow as a raw [Bitmap].
     */
    fun createNavArrowBitmap(context: Context): Bitmap {
        // Does not use build: it makes a 64 dp square with no pointer or badge and returns it as a
        // Bitmap. At d = 2: sz = 128 and r = 61.
        val dp = context.resources.displayMetrics.density
        val sz = (64 * dp).toInt()
        val bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val cx = sz / 2f; val cy = sz / 2f
        val r = cx - 3f * dp
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.parseColor("#50000000")
        p.style = Paint.Style.FILL
        // Drawn first and offset down-right, so the solid disc hides all but a crescent of it.
        c.drawCircle(cx + 1.5f * dp, cy + 2f * dp, r, p)
        p.color = Color.parseColor("#1565C0")
        c.drawCircle(cx, cy, r, p)
        p.color = Color.WHITE
        p.style = Paint.Style.STROKE
        p.strokeWidth = 3f * dp
        c.drawCircle(cx, cy, r - 2.5f * dp, p)
        // The colour stays WHITE from the ring, so only the style changes to fill the arrow.
        p.style = Paint.Style.FILL
        // A four-point arrowhead: tip 0.58 r above centre, wings 0.44 r to each side and 0.50 r
        // below, and a notch pulled up to 0.12 r below centre. It points toward the top of the
        // bitmap.
        val arrow = Path().apply {
            moveTo(cx, cy - r * 0.58f)
            lineTo(cx + r * 0.44f, cy + r * 0.50f)
            lineTo(cx, cy + r * 0.12f)
            lineTo(cx - r * 0.44f, cy + r * 0.50f)
            close()
        }
        c.drawPath(arrow, p)
        return bmp
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    private fun starPath(cx: Float, cy: Float, r: Float, inner: Float): Path {
        // Builds a 10-vertex star. Vertex i sits at angle i × 36° minus 90°, at outer radius r for
        // even i and at inner for odd i. Vertex 0 lands straight above the centre because
        // sin(−90°) = −1 and Canvas y grows downward, so the star points up.
        val path = Path()
        for (i in 0 until 10) {
            val a = i * Math.PI / 5 - Math.PI / 2
            val dist = if (i % 2 == 0) r else inner
            val x = cx + (kotlin.math.cos(a) * dist).toFloat()
            val y = cy + (kotlin.math.sin(a) * dist).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }
}
