/*
 * Compiles a vertex shader and a fragment shader, links them into one program, and keeps the
 * output size. That size is used to turn pixel positions and crop edges into normalized device
 * coordinates. Compile and link failures are only logged: the constructor still completes, and the
 * program handle is kept either way. release deletes the program and sets the handle to 0.
 * updateSize must follow any change of output size, or the conversions go on using the old width
 * and height.
 */
package com.stone.glengine.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * A linked GL program of one vertex and one fragment shader, drawing into a width x height area.
 * Must be built and used on the thread that holds the GL context.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    protected final Context mContext;
    protected int mProgram;
    protected int mWidth;
    protected int mHeight;

    public ShaderProgram(Context context, String vertexShader, String fragmentShader, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mProgram = GLES20.glCreateProgram();
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(mProgram, vs);
        GLES20.glAttachShader(mProgram, fs);
        GLES20.glLinkProgram(mProgram);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            // The shader objects are still deleted after a failed link, so the log written here is
            // the only trace of the error.
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // The linked program keeps the compiled code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 is GL_FALSE. The failed shader is still returned and attached to the
        // program, so the link step fails as well.
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void useProgram() {
        GLES20.glUseProgram(mProgram);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }

    public void updateSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Pixels along x to normalized device units: the full width spans 2, so 960 of 1920 gives 1.
     */
    public float transformTextureX(int x) {
        // With mWidth at 0 this gives Infinity or NaN, because float division by zero does not
        // throw.
        return 2f * x / mWidth;
    }

    /**
     * Pixels along y, which grow downwards, to normalized device units, which grow upwards.
     */
    public float transformTextureY(int y) {
        // For example, y = 540 with a height of 1080 gives -1.
        return -2f * y / mHeight;
    }

    /**
     * Enlarges the area between the given edges (fractions of the size) to fill the whole output.
     */
    public void crop(float[] matrix, float left, float top, float bottom, float right) {
        // With left 0, right 0.5, top 0 and bottom 1, x is scaled by 2 and then shifted by 0.5,
        // while y is unchanged. If right equals left, the scale becomes infinite.
        Matrix.scaleM(matrix, 0, 1f / (right - left), 1f / (bottom - top), 1f);
        // translateM multiplies on the right, so this shift applies to vertices before the scale
        // above, in the original units.
        Matrix.translateM(matrix, 0, 1f - left - right, top + bottom - 1f, 0f);
    }
}
