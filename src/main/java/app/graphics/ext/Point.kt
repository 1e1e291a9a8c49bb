/*
 * Arithmetic operators and conversions for Point and PointF. Every operator builds its result from
 * a copy or from fresh coordinates, so the operands are never changed.
 */
package app.graphics.ext

import android.graphics.Point
import android.graphics.PointF

inline val PointF.x : Float
	get() = x

inline val PointF.y : Float
	get() = y

inline val Point.x : Int
	get() = x

inline val Point.y : Int
	get() = y

operator fun Point.plus(p : Point) : Point{
	val pointD = Point(this)
	pointD.offset(p.x,p.y)
	return pointD
}

operator fun PointF.plus(p : PointF) : PointF{
	val pointD = PointF(this)
	pointD.offset(p.x,p.y)
	return pointD
}

/**
 * A scalar shifts both axes equally, for example Point(3,4) + 2 gives Point(5,6).
 */
operator fun Point.plus(xy : Int) : Point{
	val pointD = Point(this)
	pointD.offset(xy,xy)
	return pointD
}

operator fun PointF.plus(xy : Float) : PointF{
	val pointD = PointF(this)
	pointD.offset(xy,xy)
	return pointD
}

/**
 * Subtracts by offsetting with negated coordinates, so Point(5,5) - Point(2,3) gives Point(3,2).
 */
operator fun Point.minus(p : Point) : Point{
	val pointD = Point(this)
	pointD.offset(-p.x,-p.y)
	return pointD
}
operator fun PointF.minus(p : PointF) : PointF{
	val pointD = PointF(this)
	pointD.offset(-p.x,-p.y)
	return pointD
}

operator fun Point.minus(xy : Int) : Point{
	val pointD = Point(this)
	pointD.offset(-xy,-xy)
	return pointD
}

operator fun PointF.minus(xy : Float) : PointF{
	val pointD = PointF(this)
	pointD.offset(-xy,-xy)
	return pointD
}

operator fun PointF.unaryMinus() : PointF =
	PointF(this.x.unaryMinus(),this.y.unaryMinus())
operator fun Point.unaryMinus() : Point =
	Point(this.x.unaryMinus(),this.y.unaryMinus())


/**
 * toInt truncates toward zero, so PointF(-1.7f, 2.9f) becomes Point(-1, 2).
 */
fun PointF.toPoint() : Point =
	Point(x.toInt(),y.toInt())


fun Point.toPointF() : PointF =
	PointF(this)
