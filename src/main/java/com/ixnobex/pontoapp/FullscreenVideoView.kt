package com.ixnobex.pontoapp

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * VideoView que se mede ocupando todo o espaço que lhe for dado.
 */
class FullscreenVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoView(context, attrs) {

    /**
     * The video's aspect ratio is ignored and the view takes the spec size, so the picture may
     * stretch. An UNSPECIFIED spec yields 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(0, widthMeasureSpec)
        val height = getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }
}
