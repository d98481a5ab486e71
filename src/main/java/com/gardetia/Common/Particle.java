package com.gardetia.Common;

import android.graphics.Bitmap;

public class Particle
{
    public Particle(int type, int tint, Bitmap bitmap, BitmapTexture initialTexture)
    {
        this.type = type;
        this.tint = tint;
        this.bitmap = bitmap;
        this.texture = initialTexture;
    }

    /**
     * This is not idempotent: each call multiplies again. With defaultScale 1.5, x 10
     * becomes 15 after one call and 22.5 after two. startX, startY and the velocities are never
     * scaled.
     */
    public void applyGlobalScale()
    {
        if (AppHelper.defaultScale != 1.0)
        {
            x *= AppHelper.defaultScale;
            y *= AppHelper.defaultScale;
            centerX *= AppHelper.defaultScale;
            centerY *= AppHelper.defaultScale;
            width *= AppHelper.defaultScale;
            height *= AppHelper.defaultScale;
        }
    }

    // Marks the particle live; a new particle already is, so stages that never call this still
    // see it.
    public void start()
    {
        active = true;
    }

    public int type;
    public int tint;
    public int mode;
    public Bitmap bitmap;
    public BitmapTexture texture;
    public int frameIndex;
    public int life;
    public float centerX = 0;
    public float centerY = 0;
    public float width = 0;
    public float height = 0;
    public float startX = 0;
    public float startY = 0;
    public int startFrame = 0;
    public int endFrame = 0;
    public int loopCount = 0;
    public int currentLoop = 0;
    public int delay = 0;
    public float spin = 0;
    public float angle = 0;
    public float vx;
    public float vy;
    public float ax;
    public float ay;
    public float x;
    public float y;
    public boolean active = true;
    public int alpha;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public int colorIndex;

    public int alphaStep;
    public int alphaMax;
    public int alphaMin;
    public float widthGrowth;
    public float heightGrowth;
    public float angleExact;
    public int polarAngle;
    public int polarStep;
    public float radius;
    public float damping;
    public float bounceOffset;
    public float phase;
    public float orbitRadius;
    public int angularSpeed;
    public float xTo;
    public float yTo;
    public int glyphIndex;
    public int slot;
    public int color;
}
