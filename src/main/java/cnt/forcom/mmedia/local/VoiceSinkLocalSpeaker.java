/*
 * Plays audio handed over by another thread. write() pushes bytes into a pipe, and run() reads
 * them back in fixed-size frames and writes them to a SourceDataLine, opened on the named mixer or
 * on the system default. The thread must be running for the pipe to drain; once the pipe is full,
 * write blocks. close() ends the stream, which makes run() leave its loop and release the line.
 * Subclasses change the format and the way frames reach the line through getAudioFormat and
 * write_to_line.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioFormat;
import cnt.forcom.mmedia.VoiceSink;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class VoiceSinkLocalSpeaker extends Thread implements VoiceSink {

    private static final Logger logger = java.util.logging.Logger.getLogger("Main");

    /**
     * Cleared on Linux, where pause() leaves the line's queued audio alone.
     */
    private boolean needPause = true;
    private final String audioOutDevice;
    private final PipedInputStream rawDataInput;
    private final PipedOutputStream outStream;

    /**
     * Null until run() opens it and again after run() ends.
     */
    protected SourceDataLine line = null;

    public VoiceSinkLocalSpeaker(String device) throws IOException {
        this.outStream = new PipedOutputStream();
        // The AudioWriteBufferSize property is accepted only as a multiple of 160, otherwise 160
        // is used; the pipe holds two frames. Example: 480 gives a 960-byte pipe, while 500 falls
        // back to 160 and a 320-byte pipe.
        Integer bufSize = Integer.getInteger("AudioWriteBufferSize");
        if (bufSize == null || (bufSize % 160 != 0)) {
            bufSize = 160;
        }
        this.rawDataInput = new PipedInputStream(outStream, bufSize * 2);

        String osName = System.getProperty("os.name");
        if (osName.contains("linux") || osName.contains("Linux")) {
            needPause = false;
        }
        audioOutDevice = device;
    }

    /**
     * Returns an opened, started line, or null. A name other than auto picks the first mixer with
     * exactly that name that supports the line; if no mixer matches, the default line is used.
     */
    private SourceDataLine getOutLine() throws LineUnavailableException {
        DataLine.Info sourceLineInfo = new DataLine.Info(SourceDataLine.class, getAudioFormat());
        SourceDataLine l = null;
        if (!AudioSystem.isLineSupported(sourceLineInfo)) {
            logger.log(Level.SEVERE, "ERROR: SourceLineInfo not supported by this System.");
        } else {
            try {
                if (!audioOutDevice.contentEquals("auto")) {
                    Mixer.Info[] infos = AudioSystem.getMixerInfo();
                    for (Mixer.Info info : infos) {
                        if (audioOutDevice.contentEquals(info.getName())) {
                            Mixer mixer = AudioSystem.getMixer(info);
                            if (mixer.isLineSupported(sourceLineInfo)) {
                                l = (SourceDataLine) mixer.getLine(sourceLineInfo);
                                break;
                            }
                        }
                    }
                }

                if (l == null) {
                    l = (SourceDataLine) AudioSystem.getLine(sourceLineInfo);
                }
                l.open(getAudioFormat());
                l.start();
            } catch (LineUnavailableException e) {
                logger.log(Level.WARNING, "Can''t open SourceLineInfo {0} {1}", new Object[]{getName(), e.getMessage()});
                l = null;
            }
        }
        return l;
    }

    @Override
    public void pause() {
        try {
            outStream.flush();
        } catch (IOException e) {
        }

        // drain waits until the queued audio has played, then flush empties the line.
        if (line != null && needPause) {
            line.drain();
            line.flush();
        }
    }

    @Override
    public void close() {
        try {
            outStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * @return -1 if error, else len - off
     */
    @Override
    public int write(byte[] b, int off, int len) {
        // A failed write, for example on a closed pipe, gives -1; a failed flush is ignored and
        // len is still returned.
        try {
            outStream.write(b, off, len);
            try {
                outStream.flush();
            } catch (IOException e) {
            }
        } catch (IOException e) {
            return -1;
        }
        return len;
    }

    private void try_to_open_line() throws Exception {
        // Sleeps 100 ms after each failure. The counter is checked from 10 down to 0, and the
        // eleventh failure throws. A success after any retry is logged as a warning.
        int lineOpenRetrys = 10;
        while ((line = getOutLine()) == null) {
            logger.log(Level.INFO, "We are waiting for the line and try again.");
            Thread.sleep(100);
            if (lineOpenRetrys-- == 0) {
                logger.log(Level.SEVERE, "SourceLine for {0} unavailable!", getName());
                throw new Exception("SourceLine unavailable!");
            }
        }
        if (lineOpenRetrys != 10) {
            logger.log(Level.WARNING, "Line in {0} opened with problem...", getName());
        }
    }

    private byte[] allocate_frame_buff() {
        byte[] frame;
        Integer bufSize = Integer.getInteger("AudioWriteBufferSize");
        if (bufSize != null && (bufSize % 160 == 0)) {
            frame = new byte[bufSize];
        } else {
            frame = new byte[160];
        }

        return frame;
    }

    @Override
    public void run() {
        // Optional delay in ms, applied once after the line opens and again whenever the line's
        // buffer is empty, so the pipe can refill.
        Long bufferUnderrunDelay = Long.getLong("AudioWriteBufferUnderrunDelay");
        byte[] frame = allocate_frame_buff();

        try {
            try_to_open_line();

            if (bufferUnderrunDelay != null && bufferUnderrunDelay != 0L) {
                Thread.sleep(bufferUnderrunDelay);
            }
            logger.log(Level.ALL, "{0} for {1} started.", new Object[]{VoiceSinkLocalSpeaker.class.getName(), getName()});
            while (line != null) {
                int readed = rawDataInput.read(frame, 0, frame.length);
                // End of stream after close() ends playback.
                if (readed <= 0) {
                    break;
                }
                if (line.available() == line.getBufferSize() && bufferUnderrunDelay != null && bufferUnderrunDelay != 0L) {
                    Thread.sleep(bufferUnderrunDelay);
                }
                write_to_line(frame, readed);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "{0} in line {1}", new Object[]{e.getMessage(), getName()});
        }

        // Reached after a normal end or an error: the remaining audio plays out, then the line and
        // the pipe's read end are released.
        if (line != null) {
            line.drain();
            line.stop();
            line.close();
            line = null;
        }
        try {
            rawDataInput.close();
        } catch (IOException e) {
            logger.log(Level.INFO, "{0} for {1}.", new Object[]{e.getMessage(), getName()});
        }

        logger.log(Level.ALL, "{0} for {1} stopped.", new Object[]{VoiceSinkLocalSpeaker.class.getName(), getName()});
    }

    protected AudioFormat getAudioFormat() {
        return RoIPAudioFormat.getInstance();
    }

    protected void write_to_line(byte[] d, int l) {
        line.write(d, 0, l);
    }
}
