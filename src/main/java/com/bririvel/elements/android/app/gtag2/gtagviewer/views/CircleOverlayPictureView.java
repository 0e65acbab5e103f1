package com.bririvel.elements.android.app.gtag2.gtagviewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that marks the round crop of a picture: it darkens the whole view except a circle in
 * its middle, whose diameter is the view's shorter side.
 */
public class CircleOverlayPictureView extends View {

    /**
     * Black at 60% opacity.
     */
    private static final int OVERLAY_COLOR = 0x99000000;

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();

    public CircleOverlayPictureView(Context context) {
        this(context, null);
    }

    public CircleOverlayPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleOverlayPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlayPaint.setColor(OVERLAY_COLOR);
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inverse fill paints everything outside the circle, so the circle stays clear.
        overlayPath.reset();
        overlayPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        overlayPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(overlayPath, overlayPaint);
    }
}
