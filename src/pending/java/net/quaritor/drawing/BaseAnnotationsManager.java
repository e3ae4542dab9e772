/*
 * Shows a transparent overlay window above other apps in which the user draws with a pen, erases
 * or moves a laser pointer, together with a floating toggle button and a hidden colour grid.
 * showAnnotations checks the overlay permission and posts window creation to the given Handler;
 * createAnnotationsView builds a CoordinatorLayout holding the nested AnnotationsView, the colour
 * picker and the buttons, then adds it to the WindowManager. AnnotationsView draws each stroke
 * into an offscreen bitmap through bitmapCanvas and copies that bitmap to the screen in onDraw.
 * toggleAnnotations switches between PLAYING (full-screen window, drawing view visible) and PAUSED
 * (window shrunk to the button) by rewriting the window's LayoutParams through addToWindow and
 * removeFromWindow. The state field and the annotationsView reference are shared by all these
 * paths; removeAnnotations sets state to INVALID at once but removes the window later on the
 * handler.
 */
package net.quaritor.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import drawing.DrawCallback;
import drawing.DrawMode;
import drawing.DrawToolbarController;
import drawing.DrawableRes;
import drawing.DrawingController;
import drawing.IdRes;
import drawing.LayoutRes;
import drawing.StyleRes;
import drawing.TouchFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the drawing and views related to the front end of the app for showing
 * and hiding the annotations over the screen
 */
abstract class BaseAnnotationsManager implements DrawToolbarController, DrawingController {
    /**
     * Static so the nested AnnotationsView can use it too; initPaint logs every paint setup
     * through it.
     */
    static final Logger LOG = LoggerFactory.getLogger("AnnotationsManager");
    /**
     * Window creation, removal, background colour changes and toggle clicks are all posted here,
     * so they run one after another on this handler's thread in posting order.
     */
    private final Handler handler;
    private final Context context;
    /**
     * Looked up once in the constructor and used only for display rotation; showAnnotations,
     * removeAnnotations and toggleAnnotations each fetch their own instance for adding and
     * removing views.
     */
    private final WindowManager windowManager;
    /**
     * Holds 0, 0, width, height from the most recent showAnnotations call, set before the
     * permission check.
     */
    private Rect bounds = new Rect();
    /**
     * May be null; every notification checks it first.
     */
    DrawCallback callback;
    /**
     * INVALID until the posted creation runnable finishes, then PLAYING or PAUSED as the toggle
     * flips it, and INVALID again as soon as removeAnnotations is called. A non-null view with a
     * non-INVALID state is treated as an overlay that is already shown.
     */
    PlaybackState state = PlaybackState.INVALID;
    // key elements
    private AnnotationsView annotationsView;

    /**
     * Null until createAnnotationsView runs; the colour picker methods show and hide its parent
     * RelativeLayout, not the grid itself.
     */
    private GridView colorGrid;

    // active touch listener to forward touches to
    private TouchFilter annotationsListener;
    // unified menu item
    private FloatingActionButton toggleButton;

    /**
     * Contains all logic for drawing on screen
     */
    protected static class AnnotationsView extends View {

        /**
         * Distance difference before next draw operation is posted
         */
        private static final float MOVE_THRESHOLD = 10;

        /**
         * Starting stroke width; getDefaultStrokeWidth returns it truncated to an int.
         */
        private static final float DEFAULT_STROKE_WIDTH = 10;

        /**
         * useLaser stores this through setPenSettings, so the laser circle paint gets this width.
         */
        private static final float LASER_STROKE_WIDTH = 10;

        /**
         * Radius of the circle updatePointer draws on pointerCanvas; onDraw draws the on-screen
         * pointer with a fixed radius of 22 instead.
         */
        private static final float BRUSH_RADIUS = 16;

        /**
         * Parsed by useEraser into penColor. In CLEAR mode the colour does not affect the result;
         * it only matters after ACTION_UP, when an eraseAsWhite stroke restores penPaint to this
         * colour.
         */
        private static final String ERASER_COLOR = "#f4f4f4";

        // Default pen color
        private static final int DEFAULT_PEN_COLOR = ColorPaletteAdapter.COLORS[0]; // first color on row
        /**
         * Path to commit paint operations
         * to bitmapCanvas
         */
        private Path path = new Path();
        /**
         * Draw mode any of DRAW_MODE_*
         */
        private DrawMode drawMode = DrawMode.DRAW_MODE_PEN;

        // base canvas
        private Bitmap bitmap;
        /**
         * onSizeChanged binds bitmapCanvas to the bitmap and leaves pointerCanvas unbound. clearPointer nulls pointerCanvas,
         * and startPointer then creates one with no bitmap attached.
         */
        private Canvas bitmapCanvas, pointerCanvas;

        /**
         * Default Paint used only to copy the offscreen bitmap onto the screen canvas in onDraw.
         */
        private Paint bitmapPaint;
        /**
         * One paint serves strokes, the eraser and the pointer circle. Its colour, xfermode and
         * colour filter are changed per mode by initPaint and per touch by onTouchEvent and
         * startStroke.
         */
        private Paint penPaint;

        /**
         * Last point added to the path; extendStroke measures movement from it and uses it as the
         * curve's control point, and finishStroke ends the path there.
         */
        private float lastX, lastY;

        // Default stroke width
        private float strokeWidth = DEFAULT_STROKE_WIDTH;

        /**
         * Colour last stored through setPenSettings or setPenColor. It can differ from penPaint's
         * colour, which startStroke turns white during an eraseAsWhite stroke.
         */
        private int penColor = DEFAULT_PEN_COLOR;

        // Default selected color
        private int selectedColor = ColorPaletteAdapter.COLORS[3];

        /**
         * Last laser position accepted by updatePointer or set by startPointer; onDraw draws the
         * pointer circle here while pointerActive is true.
         */
        private PointF pointerPosition = new PointF();

        // position of this view on screen
        private int xOffset, yOffset;
        /**
         * True from startPointer until clearPointer; while true, pointerCanvas is non-null,
         * because startPointer creates it and clearPointer nulls it together with the flag.
         */
        private boolean pointerActive = false;
        /**
         * Changed only through setEnabledLaserPointer. It routes touches to the pointer methods
         * instead of the stroke methods, and the manager's hasContent reports it.
         */
        private boolean laserEnabled = false;
        // draw erase strokes in white instead of clearing
        private boolean eraseAsWhite;
        /**
         * Save count returned by bitmapCanvas.save(). Disabling the laser restores to it when it
         * is above 0, and setBackgroundColor resets it to 0.
         */
        private int savedLayer;

        /**
         * Copied from the manager's filter when the view is created. When non-null and filterTouch
         * returns true, the event is consumed without drawing.
         */
        private volatile TouchFilter touchFilter;

        // optional profiler fed with the bitmap on every draw
        private BitmapUtils.BitmapProfiler saver;

        /**
         * Mode set by the most recent initPaint call.
         */
        protected DrawMode getDrawMode() {
            return drawMode;
        }

        /**
         * Read from penPaint rather than penColor, so during an eraseAsWhite stroke it returns
         * white until ACTION_UP restores the eraser colour.
         */
        protected int getPenColor() {
            return this.penPaint.getColor();
        }

        /**
         * Read from penPaint, which setStrokeWidth and initPaint update.
         */
        protected float getStrokeWidth() {
            return this.penPaint.getStrokeWidth();
        }

        /**
         * Filled asynchronously after attach and only on API 26 and above; otherwise it stays 0,
         * as does yOffset.
         */
        protected int getXOffset() {
            return xOffset;
        }

        protected int getYOffset() {
            return yOffset;
        }

        /**
         * Clear the current image on the canvas
         */
        public void clearCanvas() {
            // CLEAR mode sets every pixel of the bitmap to transparent, including any background
            // colour drawn into it. bitmapCanvas must already exist, from onSizeChanged or
            // setBackgroundColor.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }

        /**
         * Use the eraser on the canvas
         */
        public void useEraser(float strokeWidth) {
            // Disabling the laser first clears the pointer and may restore the saved canvas state.
            // initPaint then receives penColor after setPenSettings has set it to the eraser
            // colour, and sets the CLEAR xfermode.
            setEnabledLaserPointer(false);
            setPenSettings(Color.parseColor(ERASER_COLOR), strokeWidth);
            initPaint(DrawMode.DRAW_MODE_ERASE, penColor, strokeWidth);
        }

        /**
         * Use the laser pointer to draw on the canvas
         */
        public void useLaser() {
            // Enabling the laser saves the canvas state when no pointer is active, then sets a red
            // paint at LASER_STROKE_WIDTH in SRC_OVER mode.
            setEnabledLaserPointer(true);
            setPenSettings(Color.RED, LASER_STROKE_WIDTH);
            initPaint(DrawMode.DRAW_MODE_LASER, penColor, strokeWidth);
        }

        /**
         * Use the pen to draw on the canvas with the given color and width
         *
         * @param color       Color of the pen
         * @param strokeWidth Thickness of the drawing line
         */
        public void usePen(int color, float strokeWidth) {
            // Unlike useEraser and useLaser, the caller's colour and width go straight to
            // initPaint; penColor and strokeWidth are updated as well.
            setEnabledLaserPointer(false);
            setPenSettings(color, strokeWidth);
            initPaint(DrawMode.DRAW_MODE_PEN, color, strokeWidth);
        }

        public AnnotationsView(Context context) {
            this(context, null);
        }

        public AnnotationsView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The view starts focusable because onTouchEvent draws only while isFocusable() is true,
         * and showColorPicker turns focus off. initPaints creates both paints and applies the
         * default pen.
         */
        public AnnotationsView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);

            this.initPaints();
        }

        @Override
        protected void onAttachedToWindow() {
            // The screen position is needed for xOffset and yOffset, but it is read only on API 26
            // and above.
            super.onAttachedToWindow();
            // initialize x-y offset of the view on screen

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Posting defers getLocationOnScreen until the attach pass has finished and the
                // window has placed the view.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] xy = new int[2];
                        getLocationOnScreen(xy);
                        xOffset = xy[0];
                        yOffset = xy[1];
                    }

                });
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops any profiler started in onSizeChanged, so it does not keep running after the
            // view leaves the window.
            super.onDetachedFromWindow();
            if (this.saver != null)
                this.saver.stop();
        }

        /**
         * Order matters: the bitmap of committed strokes is drawn first, and then the laser circle
         * on top, using penPaint with its current colour and xfermode. The profiler, when present,
         * receives the bitmap on every frame.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // re-draw the previous offscreen bitmap to the canvas
            if (bitmap != null && !bitmap.isRecycled())
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // The on-screen pointer comes from pointerPosition and this fixed radius, not from
            // pointerCanvas.
            if (this.pointerActive) {
                canvas.drawCircle(pointerPosition.x, pointerPosition.y, 22, this.penPaint);
            }

            if (this.saver != null) {
                this.saver.enqueue(bitmap);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A bitmap is created only on the first size change; later calls keep it at its
            // original size. For example, after a first call of 1080x2340 and then 2340x1080, the
            // bitmap stays 1080x2340 and only a new bitmapCanvas wraps it.
            super.onSizeChanged(w, h, oldw, oldh);
            // new offscreen bitmap and canvas to draw with
            if (bitmap == null)
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);

            // This canvas has no bitmap attached; startPointer and clearPointer create and drop it
            // again later.
            pointerCanvas = new Canvas();
            pointerCanvas.drawColor(Color.TRANSPARENT);

            // Each size change stops the previous profiler before starting a new one, so only one
            // runs at a time.
            if (BitmapUtils.isProfilingEnabled(this.getContext())) {
                if (this.saver != null)
                    this.saver.stop();
                this.saver = new BitmapUtils.BitmapProfiler("onDraw_", 100);
                this.saver.start();
            }
        }

        /**
         * Touches are consumed (true) even when the view is not focusable or the filter claims
         * them; only hover events outside laser mode and unhandled actions return false. Actions
         * are compared with getAction(), so cancel and secondary-pointer actions fall into
         * default.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            if (this.isFocusable()
                    && (this.touchFilter == null || !this.touchFilter.filterTouch(event))) {
                float touchX = event.getX();
                float touchY = event.getY();
                // Detects the touch events according to the motion events
                // recognized
                switch (event.getAction()) {
                    // In laser mode a press moves or starts the pointer. Otherwise any tint left
                    // from the previous stroke is cleared, and touch strokes are tinted with
                    // selectedColor unless erasing, the source is a mouse, or white is selected.
                    // With the defaults, a finger stroke is drawn in COLORS[3], while a mouse
                    // stroke keeps penPaint's own colour COLORS[0].
                    case MotionEvent.ACTION_DOWN: {
                        if (this.laserEnabled) {
                            if (this.pointerActive)
                                updatePointer(touchX, touchY);
                            else
                                startPointer(touchX, touchY);
                        }
                        else {
                            // clear the color filter on new draw
                            this.penPaint.setColorFilter(null);
                            // if eraser enabled or of type mouse, don't set color filter
                            if (!isErasing() && event.getSource() != InputDevice.SOURCE_MOUSE && this.selectedColor != Color.WHITE)
                                this.penPaint.setColorFilter(new PorterDuffColorFilter(this.selectedColor, PorterDuff.Mode.SRC_ATOP));

                            // The starting dot is committed to the bitmap right away, so a tap
                            // with no movement still leaves a mark.
                            this.startStroke(touchX, touchY);
                            invalidate();
                        }
                    }
                    break;
                    // A move counts as a laser move only while the pointer is active; otherwise it
                    // extends the stroke, and the view is redrawn only when the path actually
                    // grew.
                    case MotionEvent.ACTION_MOVE: {
                        if (this.laserEnabled && this.pointerActive) {
                            updatePointer(touchX, touchY);
                        } else if (extendStroke(touchX, touchY)) {
                            invalidate();
                        }
                        break;
                    }
                    // Release commits the stroke, records a new save count in savedLayer and drops
                    // the tint. Canvas.save records only the matrix and clip, so the committed
                    // pixels stay in the bitmap.
                    case MotionEvent.ACTION_UP: {
                        if (this.laserEnabled && this.pointerActive) {
                            updatePointer(touchX, touchY);
                        } else {
                            this.finishStroke();
                            invalidate();
                            // save the canvas state
                            this.savedLayer = this.bitmapCanvas.save();
                            // Without this the selected-colour tint would stay on the paint and
                            // colour the laser circle or the next mouse stroke.
                            this.penPaint.setColorFilter(null);
                            // Ensure pen color preserved for erase action
                            if (this.isErasing() && this.eraseAsWhite)
                                this.setPenColor(this.penColor);
                        }
                        break;
                    }
                    // Outside laser mode hover enter is not consumed, so it can be handled
                    // elsewhere.
                    case MotionEvent.ACTION_HOVER_ENTER: {
                        if (this.laserEnabled) {
                            this.startPointer(touchX, touchY);
                        } else
                            return false;
                        break;
                    }
                    // Outside laser mode this reaches updatePointer, which does nothing unless a
                    // pointer is active.
                    case MotionEvent.ACTION_HOVER_MOVE: {
                        if (this.laserEnabled && !this.pointerActive)
                            this.startPointer(touchX, touchY);
                        else
                            updatePointer(touchX, touchY);
                        break;
                    }
                    // Runs in every mode; clearPointer is harmless when no pointer is active.
                    case MotionEvent.ACTION_HOVER_EXIT: {
                        clearPointer();
                        break;
                    }
                    default: {
                        return false;
                    }
                }

                return true;
            }
            return true;
        }

        protected boolean isErasing() {
            return drawMode == DrawMode.DRAW_MODE_ERASE;
        }

        /**
         * Casts the float constant, so 10f becomes 10.
         */
        protected int getDefaultStrokeWidth() {
            return (int) DEFAULT_STROKE_WIDTH;
        }

        protected int getDefaultPenColor() {
            return DEFAULT_PEN_COLOR;
        }

        /**
         * Update the position of the eraser/laser pointer on the canvas
         *
         * @param x X co-ordinate of position to move to
         * @param y Y co-ordinate of position to move to
         */
        private void updatePointer(float x, float y) {
            // The pointer moves only when either axis changes by at least MOVE_THRESHOLD. From
            // (100,100), a move to (105,108) is ignored, while a move to (112,104) is accepted and
            // triggers a redraw.
            if (pointerActive) {
                float dx = Math.abs(x - pointerPosition.x);
                float dy = Math.abs(y - pointerPosition.y);
                if (dx >= MOVE_THRESHOLD || dy >= MOVE_THRESHOLD) {
                    pointerPosition.x = x;
                    pointerPosition.y = y;
                    pointerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    pointerCanvas.drawCircle(x, y, BRUSH_RADIUS, this.penPaint);
                    invalidate();
                }
            }
        }

        /**
         * Dropping the canvas here means the next startPointer creates a fresh one.
         */
        private void clearPointer() {
            if (pointerActive && this.pointerCanvas != null)
                pointerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            this.pointerActive = false;
            this.pointerCanvas = null;
        }

        /**
         * @param x X co-ordinate of position to move to
         * @param y Y co-ordinate of position to move to
         */
        private void startPointer(float x, float y) {
            // The position is taken only on the first activation; later calls while active leave
            // it alone. No redraw is requested here, so the circle appears on the next invalidate,
            // such as after an accepted updatePointer.
            if (pointerCanvas == null)
                pointerCanvas = new Canvas();

            if (!pointerActive) {
                pointerActive = true;
                pointerPosition.x = x;
                pointerPosition.y = y;
            }
        }

        /**
         * Initialize the paint used to draw on the canvas
         *
         * @param drawMode    DRAW_MODE_PEN, ERASE or LASER
         * @param color       Color of the pen that is drawn on the canvas
         * @param strokeWidth Thickness of the drawing line
         */
        private void initPaint(DrawMode drawMode, int color, float strokeWidth) {
            // Every mode switch passes through here, which resets the whole paint: colour, round
            // joins and caps, width, no colour filter, and an xfermode chosen by mode.
            this.drawMode = drawMode;

            penPaint.setColor(color);
            // turn off anti-aliasing
            penPaint.setAntiAlias(false);
            penPaint.setDither(false);
            penPaint.setStyle(Paint.Style.STROKE);
            penPaint.setStrokeJoin(Paint.Join.ROUND);
            penPaint.setStrokeCap(Paint.Cap.ROUND);
            penPaint.setStrokeWidth(strokeWidth);
            penPaint.setColorFilter(null); // clear any color set

            // CLEAR makes the stroke's pixels transparent in the bitmap; pen and laser blend over
            // existing content with SRC_OVER.
            if (drawMode == DrawMode.DRAW_MODE_ERASE)
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            else
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            LOG.info("[initPaint] drawMode={}, color={}, strokeSize={}", drawMode.name(), color, strokeWidth);
        }

        /**
         * Called on the very first touch event, creating a new stroke
         *
         * @param x X co-ordinate of position to start drawing from
         * @param y Y co-ordinate of position to start drawing from
         */
        private void startStroke(float x, float y) {
            // ensure the correct drawing translation mode used
            updateXfermode();
            // updateXfermode runs first because an earlier eraseAsWhite stroke left SRC_OVER on
            // the paint. With eraseAsWhite, erasing paints white over the white background instead
            // of punching holes; ACTION_UP puts the eraser colour back.
            if (this.isErasing() && this.eraseAsWhite) {
                this.penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                this.penPaint.setColor(Color.WHITE);
            }

            // Only the current stroke lives in the path; earlier strokes persist only as bitmap
            // pixels. The radius-1 circle gives a tap a visible dot, about the stroke width across
            // thanks to the round cap.
            path.reset();
            path.moveTo(x, y);
            path.addCircle(x, y, 1, Path.Direction.CCW);

            lastX = x;
            lastY = y;

            bitmapCanvas.drawPath(path, penPaint);
        }

        /**
         * Enabling saves the canvas state once when no pointer is active and a canvas exists.
         * Disabling clears the pointer and restores when savedLayer is positive. During
         * construction, usePen calls this with false while bitmapCanvas is still null; savedLayer
         * is then 0, so the restore is skipped.
         */
        private void setEnabledLaserPointer(boolean laserEnabled) {
            this.laserEnabled = laserEnabled;
            if (laserEnabled) {
                if (!pointerActive && this.bitmapCanvas != null)
                    this.savedLayer = this.bitmapCanvas.save();
            } else {
                this.clearPointer();
                if (savedLayer > 0) {
                    this.bitmapCanvas.restoreToCount(savedLayer);
                    this.invalidate();
                }
            }
        }

        /**
         * Extend the current erase/draw on the canvas
         *
         * @param x X co-ordinate of position to draw to
         * @param y Y co-ordinate of position to draw to
         */
        private boolean extendStroke(float x, float y) {
            // Smooths with quadratic curves whose control point is the last accepted point and
            // whose end is the midpoint. From last (100,100), a touch at (120,104) adds a curve
            // ending at (110,102) and moves last to (120,104). The whole accumulated path is drawn
            // again on the bitmap, not just the new segment.
            boolean pathChanged = false;
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= MOVE_THRESHOLD || dy >= MOVE_THRESHOLD) {
                pathChanged = true;
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
            // reduces # of calls to onDrawBitmap()
            if (pathChanged) {
                bitmapCanvas.drawPath(path, penPaint);
            }

            return pathChanged;
        }

        /**
         * Mark end of touch such that new strokes are recreated
         */
        private void finishStroke() {
            // Closes the gap from the last curve midpoint to the last accepted point, for example
            // from (110,102) to (120,104). The release coordinates themselves are not added.
            path.lineTo(lastX, lastY);
            bitmapCanvas.drawPath(path, penPaint);
        }

        /**
         * Updates the mode of the translation taking place on the canvas
         */
        private void updateXfermode() {
            // Chooses CLEAR for erasing and SRC_OVER otherwise; startStroke calls it before each
            // stroke.
            if (this.isErasing()) {
                this.penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                this.penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }
        }

        /**
         * Pen to be used on the screen to draw on the canvas
         *
         * @param penColor    Color of the pen
         * @param strokeWidth Thickness of the brush
         */
        private void setPenSettings(int penColor, float strokeWidth) {
            // Stores the values only and leaves penPaint unchanged; every caller follows this with
            // initPaint.
            this.strokeWidth = strokeWidth;
            this.penColor = penColor;
        }

        /**
         * Runs from the constructor, so usePen applies DEFAULT_PEN_COLOR and DEFAULT_STROKE_WIDTH
         * in pen mode before any touch arrives.
         */
        private void initPaints() {
            this.bitmapPaint = new Paint();
            this.penPaint = new Paint();
            this.usePen(penColor, strokeWidth);
        }

        /**
         * Null is ignored. bitmapCanvas must already exist, so this depends on onSizeChanged or
         * setBackgroundColor having run. The bitmap passed in is recycled, so callers must not use
         * it afterwards.
         */
        protected void setBitmap(Bitmap value) {
            if (value != null) {
                // ensure bitmap mutable and recopy the contents
                this.bitmap = BitmapUtils.copyBitmap(value, true);
                // set the bitmap to canvas
                this.bitmapCanvas.setBitmap(this.bitmap);
                // cleanup bitmap passed
                value.recycle();
                invalidate();
            }
        }

        /**
         * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded; the
         * current drawing is then left unchanged.
         */
        protected void loadBitmap(String filePath) {
            Bitmap viewBitmap = BitmapFactory.decodeFile(filePath);
            if (viewBitmap != null) {
                this.setBitmap(viewBitmap);
            }
        }

        /**
         * The colour is painted into the bitmap as well as set as the view background. If no
         * canvas exists yet, an unbound one is created. Otherwise clearCanvas first wipes every
         * existing stroke, so a colour change starts from an empty drawing.
         */
        @Override
        public void setBackgroundColor(int color) {
            if (this.bitmapCanvas == null) {
                this.bitmapCanvas = new Canvas();
            } else {
                this.savedLayer = 0; // ensure the restore op doesn't occur
                this.clearCanvas();
            }
            this.bitmapCanvas.drawColor(color);
            super.setBackgroundColor(color);
        }

        /**
         * Keeps the paint and the field in step, unlike setPenSettings, which only stores the
         * field.
         */
        protected void setStrokeWidth(float strokeWidth) {
            this.penPaint.setStrokeWidth(strokeWidth);
            this.strokeWidth = strokeWidth;
        }

        /**
         * Keeps paint and field in step; ACTION_UP uses this to restore the eraser colour after an
         * eraseAsWhite stroke.
         */
        protected void setPenColor(int color) {
            this.penPaint.setColor(color);
            this.penColor = color;
        }

        /**
         * The bitmap is copied on the calling thread, so the background write does not see later
         * drawing.
         */
        protected void saveBitmap(final String filePath) {
            // The snapshot is null when no bitmap has been created yet, and that null is passed on
            // to BitmapUtils.saveBitmap. Each call starts its own thread.
            final Bitmap snapshot = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
            // write the bitmap on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.saveBitmap(filePath, snapshot);
                }
            }).start();
        }
    }

    /**
     * The context is kept for theme wrapping, permission checks and package name lookups; the
     * handler is the thread on which all window work is posted.
     */
    BaseAnnotationsManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Combines a display rotation of 0 to 3 with the system configuration's orientation. Rotation
     * 1 gives LANDSCAPE when the configuration is landscape and REVERSE_PORTRAIT when it is
     * portrait. Any other value gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private int toScreenOrientation(int rotation) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == Resources.getSystem().getConfiguration().orientation;
        switch (rotation) {
            case 1: {//ROTATION_90
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            case 2: { //ROTATION_180
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            case 3: { //ROTATION_270
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            case 0: { //ROTATION_0
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Uses the default display's rotation, which is in the 0 to 3 range the switch expects.
     */
    private int getCurrentOrientation() {
        return this.toScreenOrientation(this.windowManager.getDefaultDisplay().getRotation());
    }

    /**
     * False before creation, after removal and while paused, because pauseAnnotations sets the
     * view to GONE.
     */
    private boolean isAnnotationsVisible() {
        return this.annotationsView != null && this.annotationsView.getVisibility() == View.VISIBLE;
    }

    /**
     * PORTRAIT and LANDSCAPE containers need a fix for any different view orientation; the reverse
     * variants are compared with their non-reverse counterpart. For example, container
     * REVERSE_LANDSCAPE with view LANDSCAPE gives false, and with view REVERSE_LANDSCAPE gives
     * true. Any other container value gives false.
     */
    private boolean needsRotationFix(int containerOrientation, int viewOrientation) {
        if (containerOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return viewOrientation != containerOrientation;
        if (containerOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            return viewOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (containerOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            return viewOrientation != containerOrientation;
        if (containerOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            return viewOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return false;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is used from API 26 and TYPE_SYSTEM_ERROR before it.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and the
     * TRANSPARENT format keeps undrawn areas see-through.
     */
    private WindowManager.LayoutParams createWindowParams(int width, int height) {

        WindowManager.LayoutParams result = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            result.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            result.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        result.gravity = Gravity.TOP;
        result.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // keep the soft keyboard hidden
        result.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        // A new Binder object serves as the window token.
        result.token = new Binder();
        result.packageName = this.getContext().getPackageName();
        result.format = PixelFormat.TRANSPARENT;
        result.width = width;
        result.height = height;
        // Pins the window to the orientation current at creation; removeFromWindow refreshes it on
        // each resume.
        result.screenOrientation = this.getCurrentOrientation();

        return result;
    }

    /**
     * Runs on the handler thread from the runnable posted by showAnnotations. Child order sets the
     * z-order: drawing view at the bottom, then the hidden colour grid, then the toggle button and
     * any extra buttons on top. The same displayParams object is given to the drawing view and to
     * the window.
     */
    private void createAnnotationsView(int width, int height, WindowManager windowManager, boolean eraseAsWhite) {
        final WindowManager.LayoutParams displayParams = createWindowParams(width, height);
        LOG.info("[createAnnotationsView] >>> width={}, height={}, orientation={}", displayParams.width, displayParams.height, displayParams.screenOrientation);

        // Views created with this wrapper, including the inflated picker and the buttons, use
        // annotationsTheme.
        Context wrapperContext = new ContextThemeWrapper(this.context, StyleRes.annotationsTheme);
        CoordinatorLayout containerLayout = new CoordinatorLayout(wrapperContext);
        containerLayout.setId(View.generateViewId());
        containerLayout.setOnDragListener(this.createDragListener());

        this.annotationsView = new AnnotationsView(wrapperContext);
        this.annotationsView.setId(View.generateViewId());
        this.annotationsView.setLayoutParams(displayParams);
        // The filter is copied only at creation; a later setFilter does not reach an existing
        // view.
        this.annotationsView.touchFilter = this.annotationsListener;
        this.annotationsView.eraseAsWhite = eraseAsWhite;
        containerLayout.addView(this.annotationsView);

        LayoutInflater layoutInflater = LayoutInflater.from(wrapperContext);
        RelativeLayout gridLayout = (RelativeLayout) layoutInflater.inflate(LayoutRes.colorPicker, null, false);

        // getGridContainer later casts this grid's parent to RelativeLayout, which holds because
        // the grid sits inside this inflated layout.
        this.colorGrid = gridLayout.findViewById(IdRes.colorGrid);
        this.colorGrid.setAdapter(new ColorPaletteAdapter(wrapperContext));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {

                // Changes only the tint that ACTION_DOWN applies to later touch strokes; penColor
                // and penPaint keep their colour.
                annotationsView.selectedColor = ColorPaletteAdapter.COLORS[position];
                LOG.info("Selected user color " + annotationsView.selectedColor + ", pos=" + position);

                final FrameLayout frameLayout = (FrameLayout) view;
                // The chosen cell is highlighted for 700 ms, then reset, and the picker is hidden.
                // Hiding restores focus so drawing resumes.
                frameLayout.setBackgroundResource(DrawableRes.colorSelected);

                view.postDelayed(new Runnable() {
                    public void run() {
                        frameLayout.setBackgroundResource(DrawableRes.colorDefault);
                        hideColorPicker();
                    }
                }, 700);
            }
        });


        // The picker starts hidden; showColorPicker reveals it.
        gridLayout.setVisibility(View.GONE);
        containerLayout.addView(gridLayout);

        // createFab can be overridden and may return null. In that case no click, long-click or
        // extra buttons are added, and addToWindow and removeFromWindow leave the window params
        // unchanged.
        this.toggleButton = createFab(wrapperContext, android.R.drawable.ic_media_pause);
        if (this.toggleButton != null) {
            this.toggleButton.setOnClickListener(this.getClickListener());
            this.toggleButton.setOnLongClickListener(this.createLongClickListener());
            containerLayout.addView(this.toggleButton);

            if (this.getFabs() != null)
                for (FloatingActionButton fab : this.getFabs()) {
                    containerLayout.addView(fab);
                }
        }

        // The container becomes the window root with displayParams, which toggleAnnotations later
        // reads back from the container.
        windowManager.addView(containerLayout, displayParams);
        LOG.debug("Annotations foreground translucent window added");
    }

    /**
     * For a drop, both ACTION_DROP and ACTION_DRAG_ENDED arrive. The first moves the hidden button
     * and makes it visible again, so the second sees it visible and skips it.
     */
    private View.OnDragListener createDragListener() {
        return new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:
                    case DragEvent.ACTION_DRAG_ENDED:
                        // The local state is the button passed as myLocalState to startDragAndDrop
                        // in the long-click listener.
                        View draggedView = (View) event.getLocalState();
                        // the dragged view is hidden while the drag is in progress
                        if (draggedView.getVisibility() != View.VISIBLE)
                            moveButton((CoordinatorLayout) v, event, draggedView);

                        break;
                }
                return true;
            }
        };
    }

    /**
     * Dragging starts only while the drawing view is visible, that is PLAYING. The button is
     * hidden so the drag listener can recognise it as the view in flight. Returning false
     * otherwise leaves the long press unconsumed.
     */
    private View.OnLongClickListener createLongClickListener() {
        return new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (isAnnotationsVisible()) {
                    v.startDragAndDrop(null, new View.DragShadowBuilder(v),
                            v, 0);

                    v.setVisibility(View.INVISIBLE);

                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Only FloatingActionButtons are moved. Margins place the top-left corner at the drop point,
     * and gravity 0 makes the margins decide the position. With a 160x160 button in a 1080-wide
     * parent: x=30 snaps to 0 (30 ≤ 40), x=950 snaps to 920 (950+160 ≥ 1080), and y=20 becomes 80,
     * half the height.
     */
    private void moveButton(CoordinatorLayout parent, DragEvent dragEvent, View dragView) {
        if (dragView instanceof FloatingActionButton) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dragView.getLayoutParams();
            layoutParams.leftMargin = (int) dragEvent.getX();
            layoutParams.topMargin = (int) dragEvent.getY();
            layoutParams.gravity = 0;// no gravity explicitly set

            // Snap-to
            if (layoutParams.leftMargin <= dragView.getWidth() / 4)
                layoutParams.leftMargin = 0;
            else if (layoutParams.leftMargin + dragView.getWidth() >= parent.getWidth())
                layoutParams.leftMargin = parent.getWidth() - dragView.getWidth();

            if (layoutParams.topMargin <= dragView.getHeight() / 4)
                layoutParams.topMargin = dragView.getHeight() / 2;
            else if (layoutParams.topMargin + dragView.getHeight() >= parent.getHeight())
                layoutParams.topMargin = parent.getHeight() - dragView.getHeight();

            // Made visible before the layout update so the button reappears at its new position.
            dragView.setVisibility(View.VISIBLE);
            parent.updateViewLayout(dragView, layoutParams);
        }
    }

    /**
     * Returns false without overlay permission or without a window manager. Returns true when the
     * overlay already exists or its creation has been posted. The actual work happens later on the
     * handler.
     */
    @SuppressLint("NewApi")
    boolean showAnnotations(final int width, final int height, final boolean eraseAsWhite) {

        // cache the view bounds
        this.bounds.set(0, 0, width, height);
        if (!Settings.canDrawOverlays(this.context.getApplicationContext())) {
            LOG.warn("Required overlay permission not granted!");
            return false;
        }
        // Both this check and the one inside the runnable are needed: two calls made before the
        // posted runnable runs both see INVALID here, and the inner check stops the second from
        // creating a second window.
        if (this.annotationsView != null && this.state != PlaybackState.INVALID) {
            LOG.warn("Annotations window already available.");
            return true;
        }
        final WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (annotationsView != null && state != PlaybackState.INVALID)
                        return;
                    createAnnotationsView(width, height, windowManager, eraseAsWhite);
                    // Set on the handler thread only after the window exists, which is why the
                    // outer check can see INVALID while creation is pending.
                    state = PlaybackState.PLAYING;
                    // The 500 ms delay lets onSizeChanged bind bitmapCanvas to the bitmap first;
                    // if setBackgroundColor ran before that, it would create a canvas with no
                    // bitmap and the white fill would not reach the drawing.
                    if (eraseAsWhite) {
                        // set background white after view is drawn
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                annotationsView.setBackgroundColor(Color.WHITE);
                            }
                        }, 500);
                    }
                    // Listeners are told about the cleared drawing and the new PLAYING state; 1 is
                    // passed as the second argument.
                    if (callback != null) {
                        callback.onClear();
                        callback.onPermissionChanged(state, 1);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Requires colorGrid to be non-null; both callers check it first.
     */
    private RelativeLayout getGridContainer() {
        return (RelativeLayout) this.colorGrid.getParent();
    }

    /**
     * Hide the colour picker that is shown to the user on the screen
     */
    public void hideColorPicker() {
        // Focus is restored only in PLAYING, as showColorPicker removes it only in PLAYING. While
        // paused, the drawing view is GONE and its focus is left as it is.
        if (this.colorGrid != null) {
            this.getGridContainer().setVisibility(View.GONE);
            if (this.state == PlaybackState.PLAYING) {
                this.annotationsView.setFocusable(true);
                this.annotationsView.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Null before the creation runnable runs and after the removal runnable runs.
     */
    AnnotationsView getAnnotationsView() {
        return this.annotationsView;
    }

    public Context getContext() {
        return this.context;
    }

    FloatingActionButton getToggleButton() {
        return this.toggleButton;
    }

    Handler getHandler() {
        return this.handler;
    }

    /**
     * Query if the colour picker is shown to the user on the screen
     *
     * @return True if colour picker is shown to the user, else False
     */
    public boolean isColorPickerVisible() {
        // False until the grid exists; otherwise it reports the container's visibility, which the
        // grid-click handler and the picker methods change.
        return this.colorGrid != null && this.getGridContainer().getVisibility() == View.VISIBLE;
    }

    /**
     * State changes to INVALID and the callback fires immediately on the calling thread with 8,
     * even when no view exists. The window itself is removed later on the handler. A
     * showAnnotations call made right afterwards posts its creation behind this removal, so the
     * old view is gone before the new one is built.
     */
    void removeAnnotations() {
        if (this.annotationsView != null) {
            final WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (annotationsView != null) {
                            // prevent in-transit events from being sent
                            annotationsView.cancelPendingInputEvents();
                            ViewGroup parent = (ViewGroup) annotationsView.getParent();
                            // The container is emptied, then removed from the window synchronously
                            // with removeViewImmediate; annotationsView is nulled only afterwards.
                            parent.removeAllViews();
                            windowManager.removeViewImmediate(parent);
                            annotationsView = null;
                        }
                    }
                });
            }
        }

        this.state = PlaybackState.INVALID;
        if (this.callback != null)
            this.callback.onPermissionChanged(this.state, 8);
    }

    /**
     * Display the colour picker that is shown to the user on the screen
     */
    public void showColorPicker() {
        // Making the drawing view non-focusable makes onTouchEvent consume touches without drawing
        // while the grid is open.
        if (this.colorGrid != null) {
            this.getGridContainer().setVisibility(View.VISIBLE);
            if (this.state == PlaybackState.PLAYING) {
                this.annotationsView.setFocusable(false);
                this.annotationsView.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * call when user clicks the GUI elements
     */
    void toggleAnnotations(View source, int state) {
        // Ignored when the button is not visible, such as while a long-press drag has hidden it.
        // The button's parent must be the root CoordinatorLayout whose layout params are the
        // window's WindowManager.LayoutParams.
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null || source == null || source.getVisibility() != View.VISIBLE)
            return;

        CoordinatorLayout containerLayout = (CoordinatorLayout) source.getParent();
        WindowManager.LayoutParams displayParams = (WindowManager.LayoutParams) containerLayout.getLayoutParams();

        if (displayParams != null && this.annotationsView != null) {
            // The button is hidden while the window params are rewritten and shown again at the
            // end.
            source.setVisibility(View.INVISIBLE);
            // Pauses when the drawing view is visible and resumes when it is GONE, so repeated
            // clicks alternate.
            if (this.isAnnotationsVisible()) {
                this.pauseAnnotations(displayParams);
                LOG.info("Annotations paused");
            } else {
                this.resumeAnnotations(displayParams);
                LOG.info("Annotations resumed");
            }
            // trigger width/height recalculation
            containerLayout.updateViewLayout(this.toggleButton, this.createButtonLayoutParams());
            // Applies the width, height, flags, gravity and orientation that pause or resume wrote
            // into displayParams.
            windowManager.updateViewLayout(containerLayout, displayParams);
            source.setVisibility(View.VISIBLE);
            // Reports the new state with the caller's code; getClickListener passes 2.
            if (this.callback != null)
                this.callback.onPermissionChanged(this.state, state);
        }
    }

    /**
     * Wrap-content size anchored at the bottom end, with FloatingActionButton.Behavior so the
     * button follows CoordinatorLayout behaviour rules.
     */
    private CoordinatorLayout.LayoutParams createButtonLayoutParams() {
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;// initial placement of the FAB
        layoutParams.setBehavior(new FloatingActionButton.Behavior());

        return layoutParams;
    }

    /**
     * The drawing view goes GONE and addToWindow shrinks the window to the button. For example, a
     * 150x150 button gives a 150x150 window at the bottom end, which is FLAG_NOT_FOCUSABLE so the
     * rest of the screen receives input.
     */
    private void pauseAnnotations(WindowManager.LayoutParams displayParams) {
        this.annotationsView.setVisibility(View.GONE);
        this.state = PlaybackState.PAUSED;
        this.addToWindow(displayParams);
    }

    /**
     * removeFromWindow restores the full display size, the touch flags and the current
     * orientation. The rotation check afterwards may then override orientation and size.
     */
    private void resumeAnnotations(WindowManager.LayoutParams displayParams) {
        this.annotationsView.setVisibility(View.VISIBLE);
        this.state = PlaybackState.PLAYING;
        this.removeFromWindow(displayParams);

        // use view orientation as preference to container for rotation check
        int currentOrientation = toScreenOrientation((int) this.annotationsView.getRotation());
        if (this.needsRotationFix(displayParams.screenOrientation, currentOrientation)) {
            LOG.warn("[resumeAnnotations] Rotation fix applied. containerOrientation={}, viewOrientation={}", displayParams.screenOrientation, currentOrientation);
            // When a fix applies, the window takes the orientation derived from the view and the
            // view's current measured size.
            displayParams.screenOrientation = currentOrientation;
            // fix dimensions when rotation changed while paused
            displayParams.width = this.annotationsView.getWidth();
            displayParams.height = this.annotationsView.getHeight();
        }
    }

    /**
     * Posted to the handler. setBackgroundColor wipes the strokes and fills the bitmap.
     * eraseAsWhite becomes true exactly for white, so the eraser then paints white; on any other
     * colour it clears to transparent.
     */
    @Override
    public void setColor(final int color) {
        if (this.annotationsView != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    annotationsView.setBackgroundColor(color);
                    annotationsView.eraseAsWhite = color == Color.WHITE;
                }
            });
    }


    @Override
    public void addToWindow(WindowManager.LayoutParams displayParams) {
        // Does nothing without a toggle button. Otherwise the play icon is shown, the window takes
        // the button's current size at the bottom end, and the flags are replaced with
        // FLAG_NOT_FOCUSABLE, dropping FLAG_LOCAL_FOCUS_MODE and FLAG_NOT_TOUCH_MODAL.
        if (this.toggleButton != null) {
            this.toggleButton.setImageResource(android.R.drawable.ic_media_play);
            displayParams.width = this.toggleButton.getWidth();
            displayParams.height = this.toggleButton.getHeight();
            displayParams.gravity = Gravity.BOTTOM | Gravity.END;
            displayParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    @Override
    public void removeFromWindow(WindowManager.LayoutParams displayParams) {
        // Restores the gravity and flags that createWindowParams sets, with the size taken from
        // the system display metrics. Does nothing without a toggle button.
        if (toggleButton != null) {
            // use pause-media icon to indicate "Click to pause annotations"
            this.toggleButton.setImageResource(android.R.drawable.ic_media_pause);
            displayParams.gravity = Gravity.TOP;
            displayParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // refresh the window dimensions
            displayParams.width = Resources.getSystem().getDisplayMetrics().widthPixels;
            displayParams.height = Resources.getSystem().getDisplayMetrics().heightPixels;
            // we need to reorient the drawing after rotation
            displayParams.screenOrientation = this.getCurrentOrientation();

            LOG.info("[onParentUpdateFromResumed] >>> width={}, height={}, orientation={}", displayParams.width, displayParams.height, displayParams.screenOrientation);
        }
    }

    @Override
    public void setLocked(boolean value) {
        // The value is ignored; the call only writes a log line.
        LOG.info("[setEnabledLaserPointer] API deprecated - noop!");
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Each call returns a new listener. A click posts the toggle to the handler with code 2,
        // so it runs in order with the other window work.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toggleAnnotations(v, 2);
                    }
                });
            }
        };
    }

    @Override
    public FloatingActionButton createFab(Context context, int resId) {
        FloatingActionButton fab = new FloatingActionButton(context);
        // setup unique id
        fab.setId(View.generateViewId());
        fab.setImageResource(resId);// pause/play toggle
        fab.setLayoutParams(createButtonLayoutParams());

        return fab;
    }

    @Override
    public void setFilter(TouchFilter value) {
        // Stored only; it reaches a drawing view the next time createAnnotationsView runs.
        this.annotationsListener = value;
    }

    @Override
    public FloatingActionButton[] getFabs() {
        // subclass override
        return null;
    }

    @Override
    public boolean hasContent() {
        return this.annotationsView != null && this.annotationsView.laserEnabled;
    }
}
