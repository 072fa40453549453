/*
 * Records a finger signature as one Path that grows with each touch and is painted in black over a
 * white fill on every redraw. Touch events extend the path and request a redraw, clear() resets
 * it, and gerabase64() renders the view's current drawing into a bitmap of the view's size.
 */
package pacoterotinas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.View

import java.io.ByteArrayOutputStream

/**
 * Area where the client signs with a finger: each touch draws a stroke, clear() wipes them and
 * gerabase64() gives the drawing as a PNG in Base64 (NO_WRAP) over a white background.
 */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Holds every stroke since the last clear(), so one drawPath call repaints the whole
     * signature.
     */
    private val caminho = Path()
    private val pincel = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    /**
     * The white fill comes first, so the exported PNG has an opaque white background and not
     * transparent pixels.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(caminho, pincel)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // moveTo starts a new sub-path, so lifting the finger and touching again does not join
            // the two strokes with a line.
            MotionEvent.ACTION_DOWN -> caminho.moveTo(event.x, event.y)
            // Accepting ACTION_DOWN by returning true below is what makes the view receive the
            // MOVE and UP events of that gesture.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> caminho.lineTo(event.x, event.y)
            else -> return false
        }
        invalidate()
        return true
    }

    fun clear() {
        caminho.reset()
        invalidate()
    }

    /**
     * Needs a laid-out view: Bitmap.createBitmap throws when width or height is zero.
     */
    fun gerabase64(): String {
        val imagem = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(imagem))
        val saida = ByteArrayOutputStream()
        imagem.compress(Bitmap.CompressFormat.PNG, 100, saida)
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP)
    }
}
