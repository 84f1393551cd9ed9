package com.eraser.core.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a picture at its own size and edits it under the finger. Modes: 0 zoom (no drawing),
 * 1 erase, 2 auto (clears the connected pixels of about the touched colour), 3 lasso (clears inside
 * or outside a closed outline), 4 restore (paints the picture as it was given back in).
 * The brush point sits offset pixels above the finger.
 */
public class EraseView extends View {

    public interface EraseActionListener {
        /** An edit of the given mode was made. */
        void onEvent(int mode);

        /** 0 while a finger draws, 1 when it lifts. */
        void onPanelToggle(int state);
    }

    private Bitmap original;
    private Bitmap current;
    private final ArrayList<Bitmap> undoStack = new ArrayList<>();
    private final ArrayList<Bitmap> redoStack = new ArrayList<>();
    private final Path lassoPath = new Path();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EraseActionListener actionListener;
    private boolean drawEnabled;
    private boolean insideMode;
    private boolean touching;
    private int mode;
    private int offset;
    private int radius = 20;
    private int threshold = 30;
    private float lastX, lastY;
    /** Where the last auto erase was made, until another edit; -1 when there is none. */
    private int autoX = -1, autoY = -1;

    public EraseView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(Color.RED);
    }

    /** Keeps copies, so the caller may recycle the bitmap it passed. */
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        current = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        undoStack.clear();
        redoStack.clear();
        autoX = -1;
        requestLayout();
        invalidate();
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** Clears inside the lasso when true, outside it when false. */
    public void setInsideMode(boolean insideMode) {
        this.insideMode = insideMode;
    }

    public void setActionListener(EraseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Makes the last auto erase again from the picture before it, with the current threshold. */
    public void updateThreshold() {
        if (autoX >= 0) {
            current = undoStack.get(undoStack.size() - 1).copy(Bitmap.Config.ARGB_8888, true);
            floodErase(autoX, autoY);
        }
        invalidate();
    }

    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (!from.isEmpty()) {
            to.add(current);
            current = from.remove(from.size() - 1);
            autoX = -1;
            invalidate();
        }
    }

    /** The edited picture at the size it was given, or null when there is none. */
    public Bitmap getFinalBitmap() {
        return current == null ? null : current.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (current == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(current.getWidth(), current.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null) {
            return;
        }
        canvas.drawBitmap(current, 0, 0, null);
        if (touching) {
            if (mode == 3) {
                canvas.drawPath(lassoPath, outlinePaint);
            } else {
                canvas.drawCircle(lastX, lastY, mode == 2 ? 4 : radius, outlinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled || mode == 0 || current == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                undoStack.add(current.copy(Bitmap.Config.ARGB_8888, true));
                redoStack.clear();
                autoX = -1;
                if (actionListener != null) {
                    actionListener.onPanelToggle(0);
                }
                // The brush is set once a stroke, not on every move.
                brushPaint.setStrokeWidth(radius * 2);
                brushPaint.setXfermode(new PorterDuffXfermode(mode == 1 ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
                brushPaint.setShader(mode == 4 ? new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
                lassoPath.reset();
                lassoPath.moveTo(x, y);
                stroke(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                lassoPath.lineTo(x, y);
                stroke(lastX, lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (mode == 2) {
                    autoX = (int) x;
                    autoY = (int) y;
                    floodErase(autoX, autoY);
                } else if (mode == 3) {
                    cutLasso();
                }
                if (actionListener != null) {
                    actionListener.onPanelToggle(1);
                    actionListener.onEvent(mode);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Erase clears, restore paints the original back, along a line as wide as the brush. */
    private void stroke(float x0, float y0, float x1, float y1) {
        if (mode != 1 && mode != 4) {
            return;
        }
        Canvas canvas = new Canvas(current);
        if (x0 == x1 && y0 == y1) {
            canvas.drawPoint(x1, y1, brushPaint);
        } else {
            canvas.drawLine(x0, y0, x1, y1, brushPaint);
        }
    }

    private void cutLasso() {
        lassoPath.close();
        Path path = new Path(lassoPath);
        path.setFillType(insideMode ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(current).drawPath(path, paint);
    }

    /** Clears the pixels joined to (sx, sy) whose red, green and blue each lie within threshold of its own. */
    private void floodErase(int sx, int sy) {
        int w = current.getWidth();
        int h = current.getHeight();
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        current.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[sy * w + sx];
        if (Color.alpha(seed) == 0) {
            return;
        }
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        queue[tail++] = sy * w + sx;
        seen[sy * w + sx] = true;
        while (head < tail) {
            int i = queue[head++];
            pixels[i] = Color.TRANSPARENT;
            int x = i % w;
            int[] next = {i - 1, i + 1, i - w, i + w};
            boolean[] inBounds = {x > 0, x < w - 1, i >= w, i < w * (h - 1)};
            for (int k = 0; k < 4; k++) {
                int n = next[k];
                if (inBounds[k] && !seen[n] && similar(pixels[n], seed)) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        current.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private boolean similar(int color, int seed) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }
}
