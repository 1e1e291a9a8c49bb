/*
 * Set operations on Path that each return a new Path and leave both operands unchanged. Intersect
 * writes the result of combining both paths into a fresh empty Path. Difference, plus, combine and
 * xor instead copy the receiver and apply the op to that copy.
 */
@file:SuppressLint("ClassVerificationFailure")

package app.graphics.ext

import android.annotation.SuppressLint
import android.graphics.Path
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.graphics.PathSegment
import androidx.core.graphics.PathUtils

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun Path.intersect(p:Path) : Path{
	val dstPath = Path()
	dstPath.op(this,p,Path.Op.INTERSECT)
	return dstPath
}

/**
 * Approximates the path as straight segments whose distance from the true curve stays within
 * error.
 */
@RequiresApi(26)
fun Path.flatten(
	error : Float = .5f
) : Iterable<PathSegment> = PathUtils.flatten(this,error)

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun Path.difference(p:Path) : Path{
	val dstPath = Path(this)
	dstPath.op(p,Path.Op.DIFFERENCE)
	return dstPath
}
@RequiresApi(Build.VERSION_CODES.KITKAT)
operator fun Path.plus(p:Path) : Path{
	val dstPath = Path(this)
	dstPath.op(p,Path.Op.UNION)
	return dstPath
}
@RequiresApi(Build.VERSION_CODES.KITKAT)
infix fun Path.combine(p:Path) : Path{
	val dstPath = Path(this)
	dstPath.op(p,Path.Op.UNION)
	return dstPath
}

@RequiresApi(Build.VERSION_CODES.KITKAT)
infix fun Path.xor(p:Path) : Path{
	val dstPath = Path(this)
	dstPath.op(p,Path.Op.XOR)
	return dstPath
}
