// Stand-in for com.rarepebble:colorpicker, which no registry serves: a hue and brightness field;
// touching it picks the colour under the finger.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final int STEPS = 12;
    private final Paint paint = new Paint();
    private int color;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    private static int colorAt(float x, float y, int width, int height) {
        float hue = 360f * Math.max(0f, Math.min(x / width, 1f));
        float value = 1f - Math.max(0f, Math.min(y / height, 1f));
        // Saturation is fixed at 1 in this stub, so only full-strength colours can be picked,
        // unlike the library's picker, which also lets the user set saturation.
        return Color.HSVToColor(new float[]{hue, 1f, value});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) STEPS;
        float h = getHeight() / (float) STEPS;
        for (int i = 0; i < STEPS; i++) {
            for (int j = 0; j < STEPS; j++) {
                paint.setColor(colorAt(i * w, j * h, getWidth(), getHeight()));
                canvas.drawRect(i * w, j * h, (i + 1) * w, (j + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        color = colorAt(event.getX(), event.getY(), getWidth(), getHeight());
        invalidate();
        return true;
    }
}
