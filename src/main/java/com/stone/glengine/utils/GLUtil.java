/*
 * Uploads float arrays into GL array buffers and deletes them.
 */
package com.stone.glengine.utils;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLUtil {
    private static final int FLOAT_SIZE_BYTES = 4;
    private GLUtil(){
    }

    /**
     * Copies the floats into a direct native-order buffer rewound to 0, uploads them as
     * STATIC_DRAW into a new buffer object and unbinds it; 20 floats become 80 bytes.
     */
    public static int createBuffer(float[] vertices) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(vertices)).position(0);

        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * FLOAT_SIZE_BYTES, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        return buffers[0];
    }

    public static void releaseBuffer(int bufferName) {
        int[] buffers = new int[1];
        buffers[0] = bufferName;
        GLES20.glDeleteBuffers(1, buffers, 0);
    }
}
