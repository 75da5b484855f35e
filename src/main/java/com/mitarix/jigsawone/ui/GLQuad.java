package com.mitarix.jigsawone.ui;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap drawn as a textured rectangle with OpenGL ES 1, its top-left corner at (_x, _y) and its
 * size that of the bitmap. The projection has top and bottom swapped, so y grows downward and the
 * bitmap's first row is the quad's top edge.
 */
public class GLQuad {

    protected float _x;
    protected float _y;
    protected float _width;
    protected float _height;
    private Bitmap _bitmap;
    private int[] _textures = new int[1];
    private FloatBuffer _vertexBuffer;
    private FloatBuffer _textureBuffer;

    public GLQuad(Bitmap bitmap) {
        // Texture corners in the same strip order as the vertices: top-left, bottom-left,
        // top-right, bottom-right.
        _textureBuffer = createBuffer(new float[] {
                0f, 0f,
                0f, 1f,
                1f, 0f,
                1f, 1f
        });

        setBitmap(bitmap);
    }

    /**
     * Replaces the picture and resizes the quad to it. The texture is uploaded by the next
     * loadGLTexture, which must run on the GL thread.
     */
    public void setBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
        _width = bitmap.getWidth();
        _height = bitmap.getHeight();

        _vertexBuffer = createBuffer(new float[] {
                0f, 0f,
                0f, _height,
                _width, 0f,
                _width, _height
        });
    }

    /**
     * Runs on the GL thread, which has no GL10 at hand here, so it uses the GLES10 statics. A new
     * texture name is made each time, since the GL context may have been recreated since the last
     * upload.
     */
    public void loadGLTexture() {
        GLES10.glGenTextures(1, _textures, 0);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, _textures[0]);

        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, _bitmap, 0);
    }

    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(_x, _y, 0f);
        drawQuad(gl);
        gl.glPopMatrix();
    }

    /**
     * Draws the textured rectangle with its top-left at the current origin. Subclasses move the
     * origin first.
     */
    protected void drawQuad(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[0]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void dispose() {
        GLES10.glDeleteTextures(1, _textures, 0);
        _bitmap.recycle();
    }

    private static FloatBuffer createBuffer(float[] values) {
        // GL reads the buffer directly, so it has to be a direct buffer in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(values);
        buffer.position(0);

        return buffer;
    }
}
