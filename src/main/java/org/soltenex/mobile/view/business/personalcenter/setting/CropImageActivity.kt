package org.soltenex.mobile.view.business.personalcenter.setting

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralmeren.base.BaseAppActivity
import org.soltenex.mobile.R
import kotlin.math.max
import kotlin.math.min

/**
 * Lets the user choose the square part of a picture to keep (drag the frame; "Done" keeps it).
 * The result carries the picture's Uri and the chosen square in the picture's own pixels; the
 * caller cuts it out. The circle flag shows the frame as a circle, as the avatar will look.
 */
class CropImageActivity : BaseAppActivity() {

    companion object {
        private const val EXTRA_URI = "crop_image_uri"
        private const val EXTRA_CIRCLE = "crop_image_circle"
        private const val EXTRA_CROP_RECT = "crop_image_rect"

        /**
         * Decoded pictures are kept at most this many pixels on their long side.
         */
        private const val MAX_PREVIEW_SIDE = 2048

        @JvmStatic
        fun newIntent(context: Context, uri: Uri, circle: Boolean): Intent {
            return Intent(context, CropImageActivity::class.java)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_CIRCLE, circle)
        }

        @JvmStatic
        fun getImageUriFromResult(data: Intent): Uri? {
            return data.getParcelableExtra(EXTRA_URI)
        }

        @JvmStatic
        fun getCropRectFromResult(data: Intent): Rect? {
            return data.getParcelableExtra(EXTRA_CROP_RECT)
        }
    }

    private var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        imageUri = intent.getParcelableExtra(EXTRA_URI)
        val cropView = findViewById<CropView>(R.id.crop_view)
        cropView.circle = intent.getBooleanExtra(EXTRA_CIRCLE, false)
        val loaded = imageUri?.let { loadImage(it, cropView) } ?: false
        if (!loaded) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        findViewById<View>(R.id.btn_crop_cancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.btn_crop_done).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_URI, imageUri).putExtra(EXTRA_CROP_RECT, cropView.getCropRect()))
            finish()
        }
    }

    private fun loadImage(uri: Uri, cropView: CropView): Boolean {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false
            }
            var sample = 1
            while (max(bounds.outWidth, bounds.outHeight) / sample > MAX_PREVIEW_SIDE) {
                sample *= 2
            }
            val bitmap = contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return false
            cropView.setImage(bitmap, bounds.outWidth, bounds.outHeight)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Shows the picture fitted in the view with a square frame over it, as large as the picture
     * allows and centred at first; dragging moves the frame within the picture.
     */
    class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

        var circle = false

        private var bitmap: Bitmap? = null
        private var imageWidth = 0
        private var imageHeight = 0

        /**
         * The frame's top-left corner in picture pixels and its side.
         */
        private var frameLeft = 0f
        private var frameTop = 0f
        private var frameSide = 0f

        private var lastX = 0f
        private var lastY = 0f

        private val shadePaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
        private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }

        fun setImage(bitmap: Bitmap, width: Int, height: Int) {
            this.bitmap = bitmap
            imageWidth = width
            imageHeight = height
            frameSide = min(width, height).toFloat()
            frameLeft = (width - frameSide) / 2
            frameTop = (height - frameSide) / 2
            invalidate()
        }

        fun getCropRect(): Rect {
            return Rect(frameLeft.toInt(), frameTop.toInt(), (frameLeft + frameSide).toInt(), (frameTop + frameSide).toInt())
        }

        /**
         * View pixels per picture pixel, and where the fitted picture starts.
         */
        private fun scale(): Float {
            if (imageWidth == 0 || imageHeight == 0 || width == 0 || height == 0) return 1f
            return min(width.toFloat() / imageWidth, height.toFloat() / imageHeight)
        }

        private fun imageRect(): RectF {
            val s = scale()
            val w = imageWidth * s
            val h = imageHeight * s
            val left = (width - w) / 2
            val top = (height - h) / 2
            return RectF(left, top, left + w, top + h)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val image = bitmap ?: return
            val target = imageRect()
            canvas.drawBitmap(image, null, target, null)
            val s = scale()
            val frame = RectF(target.left + frameLeft * s, target.top + frameTop * s,
                target.left + (frameLeft + frameSide) * s, target.top + (frameTop + frameSide) * s)
            val shade = Path().apply {
                fillType = Path.FillType.EVEN_ODD
                addRect(target, Path.Direction.CW)
                if (circle) addOval(frame, Path.Direction.CW) else addRect(frame, Path.Direction.CW)
            }
            canvas.drawPath(shade, shadePaint)
            if (circle) canvas.drawOval(frame, framePaint) else canvas.drawRect(frame, framePaint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    val s = scale()
                    frameLeft = (frameLeft + (event.x - lastX) / s).coerceIn(0f, imageWidth - frameSide)
                    frameTop = (frameTop + (event.y - lastY) / s).coerceIn(0f, imageHeight - frameSide)
                    lastX = event.x
                    lastY = event.y
                    invalidate()
                    return true
                }
            }
            return super.onTouchEvent(event)
        }
    }
}
