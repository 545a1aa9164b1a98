/*
 * Turns PCM audio into AAC and hands each encoded frame to the session's AudioRouter. The
 * constructor sets up the shared AudioEncode instance with fixed parameters. encode cuts each
 * input buffer into 1920-byte pieces, feeds them to the encoder, and forwards any output with 12
 * bytes of room in front. When saveFiles is true, the constructor also opens three debug files on
 * external storage, the save methods write to them, and release flushes and closes whichever are
 * open. With saveFiles false as initialised, those streams stay null and the save methods return
 * at their aacStream check.
 */
package com.hpplay.sdk.sink.business.audio;

import android.os.Environment;

import com.hpplay.common2.utils.LeLog;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AacAudioEncoder {
    private static final String TAG = "AACEncode";
    private static final int PCM_BUFFER_SIZE = 960 * 1024;
    private AudioEncode encoder;
    private int bufferSize = 16 * 1024;
    private byte[] pcmBuffer = new byte[PCM_BUFFER_SIZE];
    private short sequence = 0;
    private int samplesPerFrame = 480;
    private File rawPcmFile = new File(Environment.getExternalStorageDirectory(), "audio-record.pcm");
    private File aacFile = new File(Environment.getExternalStorageDirectory(), "audio-record.aac");
    private File decodedPcmFile = new File(Environment.getExternalStorageDirectory(), "audio-decode.pcm");
    private DataOutputStream aacStream;
    private DataOutputStream decodedPcmStream;



    private DataOutputStream rawPcmStream;
    /**
     * Read only in initEncoder, so changing it after construction opens no streams.
     */
    private boolean saveFiles = false;
    /**
     * Counts pieces that produced AAC output; failed or empty encoder calls do not count.
     */
    private long frameCount = 0;

    public AacAudioEncoder() {
        initEncoder();
    }

    private void initEncoder() {
        encoder = AudioEncode.getInstance();
        encoder.init(192000, 44100);
        if (saveFiles) {
            // The decoder is set up only when saving, because saveAac is the only place that
            // decodes.
            encoder.initDecoder(44100);

            // Each file opens in its own try block, so a failure on one does not prevent the
            // others from opening.
            try {
                if (aacFile.exists()) {
                    aacFile.delete();
                }
                aacFile.createNewFile();
                aacStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aacFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            try {
                if (rawPcmFile.exists()) {
                    rawPcmFile.delete();
                }
                rawPcmFile.createNewFile();
                decodedPcmStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawPcmFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            try {
                if (decodedPcmFile.exists()) {
                    decodedPcmFile.delete();
                }
                decodedPcmFile.createNewFile();
                rawPcmStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(decodedPcmFile)));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void encode(byte[] data, int dataLength) {
        savePcm(data, dataLength);
        int readBytes = dataLength;
        // Worked example: a 4000-byte input gives pieces of 1920, 1920 and 160 bytes. The last
        // piece is copied into a fresh zero-filled buffer, so the encoder always receives 1920
        // bytes and the tail is zero-padded.
        int aacBufferSize = 960*2;
        int aacOutputSize[] = new int[1];
        int currentPosition = 0;
        byte[] aacBuffer = new byte[aacBufferSize];
        // The loop moves forward by one piece on every pass; a piece that the encoder fails on, or
        // takes in without output while it primes, sends nothing.
        while (readBytes-currentPosition > 0) {
            // A new buffer on each pass keeps bytes from the previous piece out of a short final
            // piece.
            byte[] buffer = new byte[aacBufferSize];
            int expectedRead = readBytes - currentPosition < aacBufferSize ? readBytes - currentPosition : aacBufferSize;
            try {
                System.arraycopy(data, currentPosition, buffer, 0, expectedRead);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            int result = encoder.encode(aacBuffer,aacOutputSize,buffer,buffer.length);
            // The position always moves by the full 1920 bytes, even after a short piece: for 4000
            // bytes it goes 1920, 3840, 5760, and the loop ends once the remainder is zero or
            // negative.
            currentPosition += aacBufferSize;
            if(result==0&&aacOutputSize[0]>0) {
                frameCount++;
                saveAac(aacBuffer, aacOutputSize[0]);

                // 12 bytes are reserved in front of the AAC payload
                byte[] aacContainChannel = new byte[aacOutputSize[0]+12];
                try {
                    System.arraycopy(aacBuffer,0,aacContainChannel,12,aacOutputSize[0]);
                    AudioRouter router = Session.getInstance().getAudioRouter();
                    if (router != null) {
                        // The length passed is the AAC payload size, not the array length, which
                        // includes the 12 reserved bytes in front.
                        router.sendAudioData(aacContainChannel, aacOutputSize[0]);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG,e);
                }
            } else {
                LeLog.e(TAG, "Audio Frame Encode Failed");
            }
        }
    }

    /**
     * aacStream being non-null marks debug saving as on; any write exception is logged and
     * dropped, so encoding goes on.
     */
    private void savePcm(byte[] data, int size) {
        if (aacStream != null) {
            SinkLog.i(TAG, "savePCMFile " + size);
            try {
                rawPcmStream.write(data, 0, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void saveAac(byte[] aacData, int size) {
        if (aacStream != null) {
            SinkLog.i(TAG, "saveAACFile " + size);
            try {
                aacStream.write(aacData, 0, size);
                // 1920 shorts of room for the decoded copy of one frame, which saveDecoded then
                // writes.
                short[]decodeFrame = new short[1920];
                Integer integer = 0;
                encoder.decode(decodeFrame, integer, aacData, size);
                saveDecoded(decodeFrame, integer);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void saveDecoded(short[] decoded, int size) {
        if (aacStream != null) {
            SinkLog.i(TAG, "saveDecodeFile " + size);
            // Each short becomes two little-endian bytes, so 1920 shorts give 3840 bytes; only the
            // first size bytes are written.
            byte[] pcmData = new byte[decoded.length * 2];
            ByteBuffer.wrap(pcmData).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .put(decoded);
            try {
                decodedPcmStream.write(pcmData, 0, size);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Each stream is flushed, closed and set to null on its own, so one failure does not keep the
     * others open. Setting aacStream to null also turns off the save methods, while encode keeps
     * sending to the router.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (aacStream != null) {
            try {
                aacStream.flush();
                aacStream.close();
                aacStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (rawPcmStream != null) {
            try {
                rawPcmStream.flush();
                rawPcmStream.close();
                rawPcmStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (decodedPcmStream != null) {
            try {
                decodedPcmStream.flush();
                decodedPcmStream.close();
                decodedPcmStream = null;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
