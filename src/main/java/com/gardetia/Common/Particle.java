package com.gardetia.Common;

import android.graphics.Bitmap;

public class Particle
{
    public Particle(int textureIndex, int index, Bitmap bitmap, BitmapTexture initialSheet)
    {
        this.textureIndex = textureIndex;
        this.index = index;
        this.bitmap = bitmap;
        this.sheet = initialSheet;
    }

    /**
     * This is not idempotent: each call multiplies again. With defaultScale 1.5, offsetX 10
     * becomes 15 after one call and 22.5 after two. startX, startY and the velocities are never
     * scaled.
     */
    public void applyGlobalScale()
    {
        if (AppHelper.defaultScale != 1.0)
        {
            offsetX *= AppHelper.defaultScale;
            offsetY *= AppHelper.defaultScale;
            originX *= AppHelper.defaultScale;
            originY *= AppHelper.defaultScale;
            spanX *= AppHelper.defaultScale;
            spanY *= AppHelper.defaultScale;
        }
    }

    public int textureIndex;
    public int index;
    public int pattern;
    public Bitmap bitmap;
    public BitmapTexture sheet;
    public int frameIndex;
    public int frameCount;
    public float originX = 0;
    public float originY = 0;
    public float spanX = 0;
    public float spanY = 0;
    public float startX = 0;
    public float startY = 0;
    public int startFrame = 0;
    public int endFrame = 0;
    public int loopCount = 0;
    public int currentLoop = 0;
    public int delay = 0;
    public float speed = 0;
    public float angle = 0;
    public float velocityX;
    public float velocityY;
    public float driftX;
    public float driftY;
    public float offsetX;
    public float offsetY;
    public boolean visible = true;
    public int opacity;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public int colorIndex;
}
