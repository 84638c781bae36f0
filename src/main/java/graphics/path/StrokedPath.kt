/*
 * Stores a Path with a color and stroke width; draw sets only the width on the caller's Paint, and
 * transformPath changes the path in place.
 */
package graphics.path

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import app.state.IntHolder

open class StrokedPath @JvmOverloads constructor(var path: Path = Path(), var color: Int = Color.RED, var width: Float = DEFAULT_WIDTH) : IntHolder() {

    companion object {
        const val DEFAULT_WIDTH = 72f
    }

    init {
        // This changes the passed Path object itself.
        path.fillType = Path.FillType.EVEN_ODD
    }

    open fun transformPath(matrix: Matrix) {
        path.transform(matrix)
    }

    fun draw(canvas: Canvas, paint: Paint) {
        paint.strokeWidth = width
        canvas.drawPath(path, paint)
    }
}
