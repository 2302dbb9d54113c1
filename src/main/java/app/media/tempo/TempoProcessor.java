/*
 * Moves 16-bit PCM between two codecs through a Stretcher. processOutputBuffer copies each decoded
 * buffer from outputCodec into the Stretcher, and feedInput pulls processed samples back out in
 * chunks of up to chunkSize and queues them into inputCodec with timestamps taken from a running
 * sample count. onOutputFormatChanged must run first: it creates the Stretcher and resets the
 * counters, and until then feedInput returns false. When outputCodec has no buffer to give, the
 * stretcher is flushed and inputEnded is set, so feeding drains the remainder and then sends end
 * of stream, which stops feeding until the next format change.
 */
package app.media.tempo;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class TempoProcessor extends CodecProcessor {
  public Stretcher stretcher = null;
  /**
   * Applied as a speed or as a pitch factor, depending on useSpeed.
   */
  public float speed = 1.0f;
  public boolean inputEnded = false;
  /**
   * Counted in interleaved shorts, not frames.
   */
  public int chunkSize = 2048;
  /**
   * Running total of interleaved samples queued into inputCodec; every timestamp is derived from
   * it.
   */
  public long presentationSamples = 0;
  /**
   * -1 means no output buffer is pending.
   */
  public int pendingOutputIndex = -1;
  public boolean feedingInput = true;
  public boolean useSpeed;

  public TempoProcessor(MediaCodec inputCodec, MediaCodec outputCodec, MediaFormat inputFormat, float rate, boolean useSpeed) {
    super(inputCodec, outputCodec, inputFormat);
    this.useSpeed = useSpeed;
    this.speed = rate;
  }

  @Override
  public void onOutputFormatChanged(MediaFormat format) {
    super.onOutputFormatChanged(format);
    // Only mono and stereo input go on to build a Stretcher.
    if (inputChannelCount > 2) {
      throw new UnsupportedOperationException("Input channel count (" + inputChannelCount + ") not supported.");
    } else {
      stretcher = new Stretcher(sampleRate, channelCount);
      inputEnded = false;
      presentationSamples = 0;
      feedingInput = true;
      ByteBuffer.allocateDirect(chunkSize * 2 * 8).order(ByteOrder.nativeOrder());
      if (useSpeed) {
        stretcher.setSpeed(speed);
      } else {
        stretcher.setPitch(speed);
      }
    }
  }

  public final boolean queuePartialChunk(int inputBufferIndex) {
    // Converts frames to interleaved samples so the comparison with chunkSize uses the same unit.
    int availableSamples = stretcher.availableFrames() * channelCount;
    if (availableSamples >= chunkSize) {
      return queueSamples(chunkSize, inputBufferIndex);
    } else if (inputEnded && availableSamples > 0 && availableSamples < chunkSize) {
      return queueSamples(availableSamples, inputBufferIndex);
    } else if (inputEnded && availableSamples == 0) {
      return queueEndOfStream(inputBufferIndex);
    }
    return false;
  }

  public final void resetPendingOutput() {
    if (pendingOutputIndex != -1) {
      pendingOutputIndex = -1;
    }
  }

  public final boolean queueEndOfStream(int inputBufferIndex) {
    feedingInput = false;
    return queueInput(null, inputBufferIndex);
  }

  public void processOutputBuffer(int bufferIndex, long presentationTimeUs) {
    if (outputFormat == null) {
      throw new RuntimeException("Buffer received before format!");
    }
    // INFO_TRY_AGAIN_LATER is treated as the end of decoded data.
    ByteBuffer outputBuffer = bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER ? null : outputCodec.getOutputBuffer(bufferIndex);
    if (outputBuffer != null) {
      ShortBuffer shortBuffer = outputBuffer.asShortBuffer();
      drainOutput(shortBuffer);
      pendingOutputIndex = bufferIndex;
      inputEnded = false;
      outputCodec.releaseOutputBuffer(bufferIndex, false);
    } else {
      // Flushing makes the stretcher's buffered audio available, and inputEnded lets the last
      // partial chunk and end of stream be queued.
      stretcher.flush();
      inputEnded = true;
    }
  }

  public boolean feedInput(long timeoutUs) {
    // Returns early when there is no stretcher, feeding has stopped, or nothing is available while
    // input is still arriving.
    if (stretcher == null || !feedingInput || !inputEnded && stretcher.availableFrames() == 0) {
      resetPendingOutput();
      return false;
    }
    // For rates below 1, waits for a whole chunk unless input has ended.
    if (!inputEnded && speed < 1.0f && stretcher.availableFrames() > 0 && stretcher.availableFrames() * channelCount < chunkSize) {
      resetPendingOutput();
      return false;
    }
    int inputBufferIndex = inputCodec.dequeueInputBuffer(timeoutUs);
    if (inputBufferIndex < 0) {
      return false;
    }
    if (speed < 1.0f) {
      return queuePartialChunk(inputBufferIndex);
    } else {
      return queueFullChunk(inputBufferIndex);
    }
  }

  public final boolean queueFullChunk(int inputBufferIndex) {
    int availableFrames = stretcher.availableFrames();
    int availableSamples = availableFrames * channelCount;
    if (availableSamples >= chunkSize) {
      return queueSamples(chunkSize, inputBufferIndex);
    } else if (availableSamples > 0 && availableSamples < chunkSize) {
      return queueSamples(availableSamples, inputBufferIndex);
    } else if (inputEnded && availableFrames == 0) {
      return queueEndOfStream(inputBufferIndex);
    }
    return false;
  }

  public final boolean queueSamples(int sampleCount, int inputBufferIndex) {
    short[] buffer = new short[sampleCount];
    // The sample count is divided back into frames for the stretcher.
    stretcher.receiveSamples(buffer, sampleCount / channelCount);
    return queueInput(buffer, inputBufferIndex);
  }

  public final boolean queueInput(short[] buffer, int inputBufferIndex) {
    ShortBuffer shortBuffer = inputCodec.getInputBuffer(inputBufferIndex).asShortBuffer();
    ((Buffer) shortBuffer).clear();
    if (buffer != null) {
      shortBuffer.put(buffer);
      // The counter advances before the timestamp is computed, so each buffer is stamped with the
      // time at its end.
      presentationSamples += buffer.length;
      long presentationTime = computeTimestampUs(presentationSamples, sampleRate, channelCount);
      // Two bytes per 16-bit sample.
      inputCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length * 2, presentationTime, 0);
    } else {
      inputCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
    return false;
  }

  public final void drainOutput(ShortBuffer outputBuffer) {
    // Copies the buffer's full capacity, not just its remaining part.
    short[] temp = new short[outputBuffer.capacity()];
    outputBuffer.get(temp);
    ((Buffer) outputBuffer).rewind();
    stretcher.putSamples(temp, temp.length / channelCount);
  }

  public boolean hasPendingOutput() {
    return pendingOutputIndex != -1;
  }

  // Converts an interleaved sample count into a presentation time in microseconds.
  public long computeTimestampUs(long sampleCount, int sampleRate, int channelCount) {
    // For example, 2048 samples at 44100 Hz stereo gives 2048 × 1000000 / 88200 ≈ 23219 µs.
    return (long) (((1f * sampleCount) * 1000000) / (sampleRate * 1f * channelCount));
  }
}
