package com.gardetia.Common;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps one alpha-only texture of fixed size, 512 by 512. It is allocated once, and later uploads
 * only replace a region of it.
 */
public class Sprite
{
    private int textureId = 0;
    private boolean useLinearFilter = false;
    public boolean dirty = false;
    private int width = 512;
    private int height = 512;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private String name = "BufferTexture";

    public void release(GL10 gl)
    {
        // A textureId of 0 means no texture, so calling release twice is harmless.
        if (textureId != 0)
        {
            int[] textures = new int[1];
            textures[0] = textureId;
            gl.glDeleteTextures(1, textures, 0);
            textureId = 0;
        }
    }

    /**
     * contentWidth and contentHeight must not exceed width and height, or the sub-image upload
     * falls outside the texture.
     */
    public void upload(GL10 gl, ByteBuffer buffer, int contentWidth, int contentHeight)
    {
        if (textureId == 0)
        {
            int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            textureId = textures[0];

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

            // Filters are set only when the texture is created. Changing useLinearFilter later has
            // no effect until release is called.
            if (useLinearFilter)
            {
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            }
            else
            {
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            }

            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // Passing null data reserves storage without filling it.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_ALPHA, width, height, 0, GL10.GL_ALPHA, GL10.GL_UNSIGNED_BYTE, null);
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Only the top-left content region is overwritten. The rest of the texture keeps earlier
        // data.
        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, contentWidth, contentHeight, GL10.GL_ALPHA, GL10.GL_UNSIGNED_BYTE, buffer);

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    public void draw(GL10 gl, FloatBuffer colorBuffer, int opacity, float offsetX, float offsetY, float scaleX, float scaleY, Rect viewport)
    {
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        // These are the quad's edges, centred on the offset. Example: contentWidth 200, scaleX 2,
        // offsetX 100 gives l = -100 and r = 300.
        float l = offsetX - contentWidth * scaleX / 2;
        float r = offsetX + contentWidth * scaleX / 2;
        float t = offsetY + contentHeight * scaleY / 2;
        float b = offsetY - contentHeight * scaleY / 2;

        float targetAlpha = opacity / 255.0f;

        gl.glPushMatrix();// 将当前的矩阵保存到栈中
        // The identity load discards the caller's modelview inside the push/pop, so offsets are
        // absolute.
        gl.glLoadIdentity();
        gl.glTranslatef(offsetX, offsetY, 0.0f);
        gl.glScalef(scaleX, scaleY, 1.0f);

        float scaledWidth = width * scaleX;
        float scaledHeight = height * scaleY;

        // After the translate and scale, this reduces to ±contentWidth/2 by ±contentHeight/2.
        // Example: a width of 200 spans -100 to 100.
        float[] vertices = new float[] { (l - offsetX) / scaleX, (t - offsetY) / scaleY, (r - offsetX) / scaleX, (t - offsetY) / scaleY,
                (l - offsetX) / scaleX, (b - offsetY) / scaleY, (r - offsetX) / scaleX, (b - offsetY) / scaleY, };

        // The scale cancels out: the right edge maps to contentWidth/width, for example 200/512 ≈
        // 0.39. The top vertices take v = contentHeight/height, so uploaded row 0 appears at the
        // bottom.
        float[] textureCoords = new float[] { (l - l) / scaledWidth, (t - b) / scaledHeight, (r - l) / scaledWidth, (t - b) / scaledHeight,
                (l - l) / scaledWidth, (b - b) / scaledHeight, (r - l) / scaledWidth, (b - b) / scaledHeight, };

        // GL reads these buffers directly, so they must be direct and in native order. Char is
        // unsigned 16-bit, which matches GL_UNSIGNED_SHORT.
        CharBuffer indexBuffer = ByteBuffer.allocateDirect(AppHelper.indexData.length * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int i = 0;

        // Absolute puts leave the position at 0, so GL reads from the start.
        for (i = 0; i < AppHelper.indexData.length; ++i)
        {
            indexBuffer.put(i, AppHelper.indexData[i]);
        }

        for (i = 0; i < vertices.length; ++i)
        {
            vertexBuffer.put(i, vertices[i]);
        }

        for (i = 0; i < textureCoords.length; ++i)
        {
            textureBuffer.put(i, textureCoords[i]);
        }

        // render the sprite.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        // colorBuffer must hold 4 floats for every vertex that indexData refers to.
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, AppHelper.indexData.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glPopMatrix();

        // disable things.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glShadeModel(GL10.GL_FLAT);
    }

}
