package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bririvel.elements.android.app.gtag2.R;

/**
 *
 * View that draws outer circle that indicates retrieved measure values.
 *
 * The background circle is drawn with a vertical gradient from top color to bottom color.
 * When measure is visible, the measured part is drawn with measure line color, starting at
 * {@link #START_ANGLE_VALUE} and going clockwise. Its sweep is calculated as follows:
 * <p><pre>
 * sweep = {@link #convertRange} ({@link #MIN_MEASURE_VALUE}, {@link #MAX_MEASURE_VALUE}, {@link #measureValue}, {@link #MIN_SWEEP_ANGLE_VALUE}, {@link #MAX_SWEEP_ANGLE_VALUE})
 * </pre>
 * The rest of the circle ({@link #MAX_SWEEP_ANGLE_VALUE} - sweep) is drawn as background.
 * <p>
 * For example, if angle {@link #START_ANGLE_VALUE} is -90deg, then... <br>
 * measure 0  => filled region is in range [-90, -90], unfilled region spans from [-90, 270].<br>
 * measure 25 => filled region is in range [-90, 0], unfilled region spans from [0, 270].<br>
 * measure 50 => filled region is in range [-90, 90], unfilled region spans from [90, 270].<br>
 *
 *
 * In order to animate this view from one value to another, you can extend your own Animation and play with {@link #measureValue}.
 */
public class MeasureCircleView extends View {

    private static final int MIN_MEASURE_VALUE = 0;
    private static final int MAX_MEASURE_VALUE = 100;

    private static final int START_ANGLE_VALUE = -90;
    private static final int MIN_SWEEP_ANGLE_VALUE = 0;
    private static final int MAX_SWEEP_ANGLE_VALUE = 360;

    private Paint backgroundPaint,
            measurePaint;

    private RectF circle;


    // config
    private boolean isMeasureVisible = false;
    /**
     * Always kept within [MIN_MEASURE_VALUE, MAX_MEASURE_VALUE] by limit().
     */
    private int measureValue = 0;

    private float strokeWidth;
    private int gradientTopColor;
    private int gradientBottomColor;
    private int measureLineColor;




    public MeasureCircleView(Context context) {
        this(context, null);
    }

    public MeasureCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }


    /**
     * If true, then measure is drawn
     * @param isMeasureVisible measure visibility
     */
    public void showMeasure(boolean isMeasureVisible) {
        // Redraws only when the visibility actually changes.
        if (this.isMeasureVisible != isMeasureVisible) {
            this.isMeasureVisible = isMeasureVisible;
            invalidate();
        }
    }


    /** Sets measure value, limited to [0..100] */
    public void setMeasureValue(int measure) {
        // Out-of-range input is clamped: -5 gives 0 and 150 gives 100.
        int m = limit(MIN_MEASURE_VALUE, MAX_MEASURE_VALUE, measure);
        if (m != measureValue) {
            this.measureValue = m;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // paint and circle are calculated only once for speed *depending on dimensions
        // to reset, simply nullify them and let following code generate them (call to invalidate() will do it)
        circle = null;
        // Both depend on size: the rect on the centre and radius, and the background gradient on
        // the height. measurePaint is kept because it uses no size.
        backgroundPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Must run before drawing so that circle and the paints used below are non-null.
        preDraw();

        if (isMeasureVisible) {
            drawBackgroundAndMeasure(canvas);
        } else {
            drawOnlyBackground(canvas);
        }
    }

    /** Initial setup of everything to be drawn. */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeasureCircle, defStyle, defStyleRes);

        this.strokeWidth = attributes.getDimension(R.styleable.MeasureCircle_strokeWidth, 10.0f);
        this.gradientTopColor = attributes.getColor(R.styleable.MeasureCircle_gradientTopColor, Color.WHITE);
        this.gradientBottomColor = attributes.getColor(R.styleable.MeasureCircle_gradientBottomColor, Color.BLACK);
        this.measureLineColor = attributes.getColor(R.styleable.MeasureCircle_measureLineColor, Color.YELLOW);
        this.isMeasureVisible = attributes.getBoolean(R.styleable.MeasureCircle_measureVisible, false);
        // The attribute value is clamped the same way as setMeasureValue input.
        this.measureValue = limit(MIN_MEASURE_VALUE, MAX_MEASURE_VALUE, attributes.getInteger(R.styleable.MeasureCircle_measureValue, MIN_MEASURE_VALUE));


        // The TypedArray must be recycled after reading and must not be used afterwards.
        attributes.recycle();
    }

    private void preDraw() {

        // lazilly create background (or region) circle
        if (backgroundPaint == null) {
            Paint bg = new Paint();
            bg.setStyle(Paint.Style.STROKE);
            bg.setAntiAlias(true);
            bg.setStrokeWidth(strokeWidth);
            bg.setShader(newGradient(getWidth(), getHeight(), gradientTopColor, gradientBottomColor));

            backgroundPaint = bg;
        }

        // lazily create filled region paint
        if (isMeasureVisible && measurePaint == null) {

            // Created only while the measure is visible, which is the only case in which onDraw
            // uses it.
            Paint measure = new Paint();
            measure.setStyle(Paint.Style.STROKE);
            measure.setAntiAlias(true);

            // Round caps give the measured arc rounded ends, while the background keeps the
            // default square ends.
            measure.setStrokeCap(Paint.Cap.ROUND);

            measure.setStrokeWidth(strokeWidth);
            measure.setColor(measureLineColor);


            measurePaint = measure;
        }

        // lazilly calculate bounds rect
        if (circle == null) {
            float cx = getWidth() / 2.f;
            float cy = getHeight() / 2.f;

            // Strokes are centred on the path, so half the stroke width is subtracted to keep the
            // ring inside the view. For a 200×100 view with stroke 10, the centre is (100, 50),
            // the radius 45 and the rect (55, 5, 145, 95).
            float radius = Math.min(cx, cy) - (strokeWidth / 2.f);

            float left = cx - radius;
            float top = cy - radius;
            float right = cx + radius;
            float bottom = cy + radius;

            circle = new RectF(left, top, right, bottom);
        }
    }

    /** Draw only background that spans the whole view */
    private void drawOnlyBackground(Canvas canvas) {
        // A full 360 sweep, so the start angle does not change what is drawn.
        canvas.drawArc(circle, START_ANGLE_VALUE, MAX_SWEEP_ANGLE_VALUE, false, backgroundPaint);
    }

    /**
     * Draw filled region and empty region.
     * Position of measure is determined by {@link #measureValue}.
     */
    private void drawBackgroundAndMeasure(Canvas canvas) {
        // first is the "empty" part of the path, from the end of the measure
        // back round to START_ANGLE_VALUE
        int m = convertRange(MIN_MEASURE_VALUE, MAX_MEASURE_VALUE, measureValue, MIN_SWEEP_ANGLE_VALUE, MAX_SWEEP_ANGLE_VALUE);
        // Measure 25 gives m = 90, so the background starts at 0 and sweeps 270. Measure 100 gives
        // m = 360 and a background sweep of 0.
        int fill =  m + START_ANGLE_VALUE;
        canvas.drawArc(circle, fill, MAX_SWEEP_ANGLE_VALUE - m,
                false, backgroundPaint);

        // the filled part
        canvas.drawArc(circle, START_ANGLE_VALUE, m, false, measurePaint);
    }


    //<editor-fold desc="Static functions">

    /**
     * Returns a converted number from one range to another.
     * This static method will calculate percentages and apply the answers to the second number range.
     * For example, we'd like to convert a value ranging from 0-100 to an alpha
     * range of 0-255. ConvertRange(0, 100, int_to_convert, 0, 255);
     *
     * @param inputMin Input range minimum as an int
     * @param inputMax Input range maximum as an int
     * @param value    Input value as an int
     * @param outputMin Output range minimum as an int
     * @param outputMax Output range maximum as an int
     * @return Converted value as an int
     */
    private static int convertRange(int inputMin, int inputMax, int value, int outputMin, int outputMax) {
        // Integer division truncates: 33 mapped from 0..100 to 0..360 gives 11880 / 100 = 118, not
        // 118.8. inputMax must differ from inputMin, or this divides by zero.
        return (((value - inputMin) * (outputMax - outputMin)) / (inputMax - inputMin)) + outputMin;
    }


    /** Initialize gradient with origin on centerX and two colors with repeal from top to bottom */
    private static Shader newGradient(int width, int height, int color1, int color2) {
        float cx = width / 2.f;
        float cy1 = 0;
        float cy2 = height;

        // The gradient spans exactly from top to bottom, so REPEAT only matters outside the view's
        // height.
        return new LinearGradient(cx, cy1, cx, cy2, color1, color2, Shader.TileMode.REPEAT);
    }

    /** Returns value limited between min and max. min <= max must hold */
    private static int limit(int min, int max, int value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    //</editor-fold>
}
