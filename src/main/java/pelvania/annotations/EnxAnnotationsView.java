/*
 * Draws freehand strokes into an off-screen bitmap and copies that bitmap to the screen in onDraw.
 * itemSelected and colorSelected set up one shared Paint, and onTouchEvent joins touch points with
 * line segments on the bitmap's canvas. onSizeChanged replaces the bitmap and keeps the existing
 * drawing at the top left.
 */
package pelvania.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over a player view that the user draws on while an annotation is shared.
 * The annotation toolbar picks the tool and the colour. The pen is selected at first; with no
 * tool selected, touches pass through to the views below.
 */
public class EnxAnnotationsView extends View {

    /**
     * Toolbar item ids: the pen draws in the selected colour, the eraser rubs out what was drawn.
     */
    public static final int PEN = 1;
    public static final int ERASER = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * 0 means no tool; in that case itemSelected clears the transfer mode and onTouchEvent
     * declines the event.
     */
    private int mTool = PEN;
    /**
     * The last touch point, where the next segment starts.
     */
    private float mLastX, mLastY;

    /**
     * label becomes the view's content description.
     */
    public EnxAnnotationsView(Context context, String label) {
        super(context);
        setContentDescription(label);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Six density-independent pixels, so the stroke is 18 px wide on a screen of density 3.
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.RED);
    }

    /**
     * Selecting a tool replaces the current one; deselecting the current tool leaves none.
     * Unknown ids are ignored.
     */
    public void itemSelected(int id, boolean selected) {
        if (id != PEN && id != ERASER) {
            return;
        }
        if (selected) {
            mTool = id;
        } else if (mTool == id) {
            mTool = 0;
        }
        // CLEAR makes strokes turn the bitmap's pixels transparent; erasing works because the
        // drawing has its own bitmap, separate from the video beneath.
        mPaint.setXfermode(mTool == ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void colorSelected(int color) {
        mPaint.setColor(color);
    }

    /**
     * The drawing is kept in a bitmap of the view's size; what was drawn stays at its place when
     * the view is resized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmap, since createBitmap rejects zero dimensions.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBitmap != null) {
            // Copying at 0,0 keeps strokes in place; when the view shrinks, what lies outside is
            // cropped.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        mBitmap = bitmap;
        mCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes the touch to the views below; before the first sizing there is no
        // canvas to draw on.
        if (mTool == 0 || mCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // A down event only sets the start point, and each later event adds one segment from the
        // last point: down at 10,10 and then a move to 20,15 draws one line.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
            invalidate();
        }
        mLastX = x;
        mLastY = y;
        return true;
    }
}
