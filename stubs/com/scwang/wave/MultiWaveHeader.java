// Stand-in for scwang's MultiWaveHeader (not served): keeps the waves it is given and draws them as filled sine curves.
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiWaveHeader extends ViewGroup {
    /** One wave: "offsetX,offsetY,scaleX,scaleY,velocity", the offsets in dp; it does not move here. */
    static class Wave {
        float offsetX, offsetY, scaleX, scaleY;
    }

    final List<Wave> waves = new ArrayList<>();
    float progress = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MultiWaveHeader(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(0x80FFFFFF);
        setWaves("70,25,1.4,1.4,-26 100,5,1.4,1.2,15 420,0,1.15,1,-10");
    }

    /** Waves separated by spaces, each as five numbers separated by commas. */
    public void setWaves(String spec) {
        waves.clear();
        for (String part : spec.trim().split("\\s+")) {
            String[] n = part.split(",");
            Wave wave = new Wave();
            wave.offsetX = Float.parseFloat(n[0]);
            wave.offsetY = Float.parseFloat(n[1]);
            wave.scaleX = Float.parseFloat(n[2]);
            wave.scaleY = Float.parseFloat(n[3]);
            waves.add(wave);
        }
        invalidate();
    }

    /** How high the waves rise, from 0 (flat at the bottom) to 1 (full height). */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        for (Wave wave : waves) {
            float amplitude = h * 0.1f * wave.scaleY;
            float top = h - (h - wave.offsetY * density) * progress + amplitude;
            path.reset();
            path.moveTo(0, h);
            for (int x = 0; x <= w; x += 4) {
                path.lineTo(x, top + amplitude * (float) Math.sin((x + wave.offsetX * density) / (w * wave.scaleX) * 2 * Math.PI));
            }
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
