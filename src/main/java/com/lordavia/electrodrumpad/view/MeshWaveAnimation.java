/*
 * Draws e through a bitmap mesh of one column and 80 rows, bent along a swaying vertical wave.
 * buildPath lays an upward S-shaped path of cubic segments starting at (a_4, b_3). Each update,
 * updateMesh places every mesh row along that path and shifts its x by the looping phase from a
 * ValueAnimator and by the interval passed to update. The animator starts in the constructor, and
 * the a, f and g overrides cancel, pause and resume it.
 */
package com.lordavia.electrodrumpad.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.bytedance.sdk.commonsdk.biz.proguard.bd.b;

public class MeshWaveAnimation extends b {
    private static final int MESH_WIDTH = 1;
    private static final int MESH_HEIGHT = 80;
    private static final int VERTEX_COUNT = ((1 + MESH_WIDTH) * (1 + MESH_HEIGHT));
    public static final float WAVE_FACTOR = 7f;
    private final float[] meshPoints = new float[VERTEX_COUNT * 2];
    private final float[] basePoints = new float[VERTEX_COUNT * 2];
    float waveHeight;// 波浪路径的总高度
    float waveSwing;// 波浪摆动的幅度
    int segments;// 线段上限
    Path path = new Path();
    Paint paint = new Paint();
    float waveSpeed;// 波浪移动的速度
    /**
     * The animator drives this from 0 up to about 2 / segments, so 0 to 0.5 for four segments,
     * restarting every 1500 ms.
     */
    float phase = 1;
    ValueAnimator animator;
    float[] posBuffer = new float[2];
    float[] tanBuffer = new float[2];
    DecelerateInterpolator interpolator = new DecelerateInterpolator(1f);

    public MeshWaveAnimation(Bitmap bitmap, float x, float y, float waveHeight, float waveSwing, int segments, float waveSpeed) {
        super(bitmap, x, y);

        this.waveHeight = waveHeight;
        this.waveSwing = waveSwing;
        this.segments = segments;
        this.paint.setStyle(Paint.Style.STROKE);
        this.waveSpeed = waveSpeed;
        initMesh();
        buildPath();
        animator = ValueAnimator
                .ofFloat(0, (float) bitmap.getHeight() / segments * 2f / bitmap.getHeight())
                .setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        buildPath();
    }

    private void buildPath() {
        path.reset();
        path.moveTo(a_4, b_3);
        // singleHeight is truncated to int: waveHeight 301 with 4 segments gives 75 per segment
        // and a path 300 tall; the middle control point alternates between +waveSwing and
        // -waveSwing, so segments bulge right and left in turn.
        int singleHeight = (int) (waveHeight / segments);
        boolean left = true;
        for (int i = 0; i < segments; i++) {
            if (left) {
                path.cubicTo(
                        a_4,
                        b_3 - singleHeight * i,
                        a_4 + waveSwing,
                        b_3 - singleHeight * i - singleHeight / 2,
                        a_4,
                        b_3 - singleHeight * i - singleHeight
                );
            } else {
                path.cubicTo(
                        a_4,
                        b_3 - singleHeight * i,
                        a_4 - waveSwing,
                        b_3 - singleHeight * i - singleHeight / 2,
                        a_4,
                        b_3 - singleHeight * i - singleHeight
                );
            }
            left = !left;
        }
    }

    private void initMesh() {
        int index = 0;
        float bitmapWidth = e.getWidth(), bitmapHeight = e.getHeight();
        for (int y = 0; y <= MESH_HEIGHT; y++) {
            // Rows are evenly spaced down the height, and each row has two vertices, one at x 0
            // and one at full width.
            float fy = bitmapHeight * y / MESH_HEIGHT;
            for (int x = 0; x <= MESH_WIDTH; x++) {
                float fx = bitmapWidth * x / MESH_WIDTH;
                setVertex(meshPoints, index, fx, fy);
                setVertex(basePoints, index, fx, fy);
                index++;
            }
        }
    }

    private void updateMesh(float time) {
        PathMeasure measure = new PathMeasure(path, false);
        for (int i = 0; i < basePoints.length / 2; i++) {
            float ty = basePoints[i * 2 + 1];
            float x = basePoints[i * 2];
            float y = (ty + 0.000001f);
            // phrase runs from 0 at the top row to about 1 at the bottom; length * (1 - phrase)
            // maps the top row to the path's far end and the bottom row to its start.
            float phrase = y / e.getHeight();
            // A second, scaled sample shifted by phase; getPosTan pins distances outside 0 to
            // length to the path's ends, and tanBuffer receives a position here.
            float backPhrase = y / ((e.getHeight() + e.getHeight() / segments * 4)) + phase;
            measure.getPosTan(measure.getLength() * (1f - phrase), posBuffer, null);
            measure.getPosTan(measure.getLength() * (1f - backPhrase), tanBuffer, null);
            // Base x is exactly 0 only for the left column, which is offset half a width left of
            // the sampled point; the right column is offset half a width right.
            if (x == 0) {
                float x0 = tanBuffer[0] - e.getWidth() / 2;
                // x moves from x0 at the top toward a_4 at the bottom, so both columns meet at the
                // last row; with x0 100 and a_4 60, a middle row sits at 80 before the time-based
                // offset.
                float x2 = (x0 - (x0 - a_4) * phrase) + (WAVE_FACTOR * time * (1 - interpolator.getInterpolation(phrase)) + time / 3 * waveSpeed);
                setVertex(meshPoints, i, x2, posBuffer[1]);
            } else {
                float x0 = tanBuffer[0] + e.getWidth() / 2;
                float x2 = (x0 - (x0 - a_4) * phrase) + (WAVE_FACTOR * time * (1 - interpolator.getInterpolation(phrase)) + time / 3 * waveSpeed);
                setVertex(meshPoints, i, x2, posBuffer[1]);
            }
        }
    }

    @Override
    public void a() {
        super.a();
        animator.cancel();
    }

    @Override
    public void b(Canvas canvas) {
        canvas.drawBitmapMesh(e, MESH_WIDTH, MESH_HEIGHT, meshPoints, 0, null, 0, this.paint);
    }

    @Override
    public void f() {
        super.f();
        animator.pause();
    }

    @Override
    public void g() {
        super.g();
        animator.resume();
    }

    @Override
    public void l(float y) {
        // Only the path is rebuilt; meshPoints take the new position at the next update.
        b_3 = y;
        buildPath();
    }

    public void setVertex(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    @Override
    public void update(float time, float timeInterval) {
        updateMesh(timeInterval);
    }
}
