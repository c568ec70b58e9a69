/*
 * Shrinks the font of an edit field so its text fits the padded area, searching pixel sizes from a
 * 12sp floor up to the last size requested through setTextSize. Text edits, view size changes and
 * the line-limit setters all lead to adjustTextSize, which builds the available rectangle.
 * efficientTextSizeSearch then either reads a cache keyed by text length or runs binarySearch.
 * binarySearch probes candidate sizes through a SizeTester that lays the text out on the view's
 * own paint. The winning size is applied with the superclass setter, so the requested ceiling in
 * _maxTextSize survives.
 */
package com.pelmelio.calculator.view

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import android.util.Log
import android.util.SparseIntArray
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText

open class AutoResizeEditText : AppCompatEditText {
    // Minimum text size for this text view
    private var _minTextSize : Float = 0.0f
    /**
     * Padded content width in pixels. adjustTextSize sets it, and the multi-line tester uses it as
     * the wrapping width.
     */
    private var _widthLimit: Int = 0
    // Temporary upper bounds on the starting text size
    private var _maxTextSize: Float = 0.0f

    /**
     * Limit returned by getMaxLines. A value of 1 selects single-line measuring, and NO_LINE_LIMIT
     * (-1) turns off the line-count check.
     */
    private var _maxLines: Int = 0


    // Returns a negative value if the text fits into the available space, a positive one otherwise
    private interface SizeTester {
        fun onTestSize(suggestedSize: Int, availableSpace: RectF): Int
    }

    /**
     * Reused padded content bounds with the origin at 0,0. Each adjustment rewrites only right and
     * bottom.
     */
    private val _availableSpaceRect: RectF = RectF()

    /**
     * Maps text length to a fitting pixel size. SparseIntArray.get returns 0 for a missing key, so
     * only nonzero values count as hits.
     */
    private val _textCachedSizes: SparseIntArray = SparseIntArray()
    /**
     * Mirrors setLineSpacing so that StaticLayout measures with the same spacing the view draws
     * with.
     */
    private var _spacingMult = 1.0f

    private var _spacingAdd = 0.0f
    // Sets a lower bound for text size.
    fun setMinTextSize(minTextSize: Float) {
        // The cache is not cleared here, so text lengths already cached keep sizes found with the
        // old floor.
        _minTextSize = minTextSize
        reAdjust()
    }

    private val _sizeTester: SizeTester
    /**
     * When false, every adjustment reruns binarySearch without reading or filling the cache.
     */
    private var _enableSizeCache = true
    private var _initialized = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context,attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The floor is 12sp in pixels, so it follows the user's font scale.
        _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, resources.displayMetrics)
        // The XML or theme size, already in pixels, starts as the search ceiling.
        _maxTextSize = textSize
        if (_maxLines == 0) {
            // Allow for multi-line adjusting
            _maxLines = NO_LINE_LIMIT
        }


        // The super constructor can call the overridden setters before this point. adjustTextSize
        // returns early until _initialized is set below, after the tester exists.
        _sizeTester = object : SizeTester {
            private val textRect: RectF = RectF()

            override fun onTestSize(suggestedSize: Int, availableSpace: RectF): Int {
                // Each probe sets the candidate size on the real paint. The final superclass
                // setTextSize replaces it with the chosen size.
                this@AutoResizeEditText.paint!!.textSize = suggestedSize.toFloat()
                val text = this@AutoResizeEditText.text
                val textString = text!!.toString()
                // In single-line mode the height is one font spacing and the width is the full
                // unwrapped advance of the text.
                if (this@AutoResizeEditText.maxLines == 1) {
                    textRect.bottom = this@AutoResizeEditText.paint!!.fontSpacing
                    textRect.right = this@AutoResizeEditText.paint!!.measureText(textString)
                } else {
                    // Wraps at _widthLimit with the view's spacing. The final true adds font
                    // padding to the layout height.
                    val staticLayout = StaticLayout(
                            textString, this@AutoResizeEditText.paint,
                            this@AutoResizeEditText._widthLimit, Layout.Alignment.ALIGN_NORMAL,
                            this@AutoResizeEditText._spacingMult,
                            this@AutoResizeEditText._spacingAdd, true)
                    Log.d("NLN", "Current Lines = " + staticLayout.lineCount.toString())
                    Log.d("NLN", "Max Lines = " + this@AutoResizeEditText.maxLines.toString())
                    // Return early if we have more lines
                    if (this@AutoResizeEditText.maxLines != NO_LINE_LIMIT
                            && staticLayout.lineCount > this@AutoResizeEditText.maxLines) {
                        return 1
                    }
                    textRect.bottom = staticLayout.height.toFloat()
                    // The widest line, truncated to whole pixels, sets the right edge. For
                    // example, lines of 80.6 and 120.9 give 120.
                    var maxWidth = -1
                    for (i in 0 until staticLayout.lineCount) {
                        if (maxWidth < staticLayout.getLineWidth(i)) {
                            maxWidth = staticLayout.getLineWidth(i).toInt()
                        }
                    }
                    textRect.right = maxWidth.toFloat()
                }
                // Moving to the origin lets contains() compare only width and height against
                // availableSpace, whose left and top are 0.
                textRect.offsetTo(0f, 0f)
                return if (availableSpace.contains(textRect)) -1 else 1
            }

            internal fun getTextRect(): RectF {
                return textRect
            }
        }
        _initialized = true
    }

    // The size is in sp, as in TextView.
    override fun setTextSize(size: Float) {
        // Routing through the two-argument overload makes the value the new ceiling instead of
        // applying it directly.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    override fun setMaxLines(maxlines: Int) {
        super.setMaxLines(maxlines)
        _maxLines = maxlines
        reAdjust()
    }

    /**
     * The tester reads this override through maxLines, so it sees the tracked limit.
     */
    override fun getMaxLines(): Int {
        return _maxLines
    }

    override fun setSingleLine() {
        super.setSingleLine()
        _maxLines = 1
        reAdjust()
    }

    override fun setSingleLine(singleLine: Boolean) {
        super.setSingleLine(singleLine)
        if (singleLine) {
            _maxLines = 1
        } else {
            // Turning single-line off restores the unlimited case, so the text is measured wrapped
            // with StaticLayout.
            _maxLines = NO_LINE_LIMIT
        }
        reAdjust()
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        _maxLines = lines
        reAdjust()
    }

    override fun setTextSize(unit: Int, size: Float) {
        val c = context
        val r = if (c == null) Resources.getSystem() else c.resources
        // Stores the request in pixels as the ceiling. For example, 40sp at scaled density 2 gives
        // 80. Cached sizes were bounded by the old ceiling, so the cache is dropped.
        _maxTextSize = TypedValue.applyDimension(unit, size, r.displayMetrics)
        _textCachedSizes.clear()
        adjustTextSize()
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        _spacingMult = mult
        // Only records the spacing; no re-fit runs until the next trigger.
        _spacingAdd = add
    }

    private fun reAdjust() {
        adjustTextSize()
    }

    private fun adjustTextSize() {
        if (!_initialized) {
            return
        }
        // The floor is truncated to whole pixels. For example, 12sp at scaled density 2.625 is
        // 31.5, so the floor becomes 31.
        val startSize = _minTextSize.toInt()
        val heightLimit = (measuredHeight - compoundPaddingBottom
                - compoundPaddingTop)

        // PAY ATTENTION TO PADDING
        _widthLimit = measuredWidth - compoundPaddingLeft - compoundPaddingRight
        // Before the first layout measuredWidth is 0, so nothing is adjusted. onSizeChanged later
        // brings the first real adjustment.
        if (_widthLimit <= 0)
            return

        _availableSpaceRect.right = _widthLimit.toFloat()
        _availableSpaceRect.bottom = heightLimit.toFloat()
        // Setting the size in pixels on the superclass bypasses the override, so _maxTextSize and
        // the cache stay untouched.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, _maxTextSize.toInt(),
                        _sizeTester, _availableSpaceRect).toFloat())
    }

    fun setEnableSizeCache(enable: Boolean) {
        _enableSizeCache = enable
        _textCachedSizes.clear()
        adjustTextSize()
    }

    private fun efficientTextSizeSearch(start: Int, end: Int,
                                        sizeTester: SizeTester, availableSpace: RectF): Int {
        if (!_enableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace)
        }
        // Only the length forms the key, so different strings of equal length share a size until
        // the cache is cleared.
        val key = text!!.toString().length
        var size = _textCachedSizes.get(key)
        if (size != 0) {
            return size
        }
        size = binarySearch(start, end, sizeTester, availableSpace)
        _textCachedSizes.put(key, size)
        return size
    }

    private fun binarySearch(start: Int, end: Int,
                             sizeTester: SizeTester, availableSpace: RectF): Int {
        // Searches start to end - 1, so end itself is never tried. Example with start 10 and end
        // 20: 14 fits, so lo becomes 15. 17 fails, so hi and lastBest become 16. 15 fits, so
        // lastBest becomes 15 and lo becomes 16. 16 fails, so hi and lastBest become 15. The loop
        // ends and returns 15.
        var lastBest = start
        var lo = start
        var hi = end - 1
        var mid: Int
        while (lo <= hi) {
            mid = lo + hi ushr 1
            val midValCmp = sizeTester.onTestSize(mid, availableSpace)
            if (midValCmp < 0) {
                lastBest = lo
                lo = mid + 1
            } else if (midValCmp > 0) {
                hi = mid - 1
                // maxOf keeps the result at start when even the smallest probe fails.
                lastBest = maxOf(hi, start)
            } else {
                return mid
            }
        }
        // Make sure to return last best
        // This is what should always be returned
        return lastBest
    }

    protected override fun onTextChanged(text: CharSequence, start: Int,
                                         before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        // Every edit re-fits. With the cache on, a text length seen before reuses its stored size
        // without measuring.
        reAdjust()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Cached sizes depend on the old dimensions, so they are cleared even when the size is
        // unchanged.
        _textCachedSizes.clear()
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            reAdjust()
        }

    }

    companion object {

        private var NO_LINE_LIMIT = -1
    }
}
