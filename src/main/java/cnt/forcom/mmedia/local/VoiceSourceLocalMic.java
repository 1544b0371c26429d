/*
 * Captures microphone audio on its own thread and passes it on. run() opens a capture line chosen
 * by operating system, reads 320-byte blocks, filters them with MicIIRFilter and writes each block
 * to every connected framer's pipe. With no framer connected the source is paused: the line is
 * closed and the thread waits on pauseMutex until connectFramer wakes it, then the line is
 * reopened. The line is also reopened once it has been open longer than 30 s. startSource starts
 * the thread and stopSource stops it.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioFormat;
import cnt.forcom.mmedia.VoiceSource;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class VoiceSourceLocalMic extends Thread implements VoiceSource {

    private static final Logger logger = java.util.logging.Logger.getLogger("Main");
    /**
     * Copy-on-write, so framers can be added or removed from other threads while run() iterates.
     */
    private final List<PipedOutputStream> outs;

    private final int LINE_RESET_TIMEOUT = 30000;
    private final int BUFFER_SIZE = 320;
    private final Object pauseMutex = new Object();
    /**
     * Starts paused because no framer is connected yet; changed only through setPause.
     */
    private volatile Boolean isPause = true;
    private long lineInitTime = 0;

    private TargetDataLine inLine = null;

    private boolean alive = false;

    /**
     * Matches audioInDevice against each mixer name, after reading the name's Windows-1252 bytes
     * back as Windows-1251. Returns false when a line is already held, or when the first matching
     * mixer cannot supply the line; only that first match is tried. The line buffer is 640 bytes,
     * two reads' worth.
     */
    private boolean initInLineWindowsNotAuto(String audioInDevice) {
        try {
            if (inLine != null) {
                return false;
            }
            DataLine.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(targetLineInfo)) {
                return false;
            }
            Mixer.Info[] infos = AudioSystem.getMixerInfo();

            for (Mixer.Info info : infos) {
                String name = new String(info.getName().getBytes("Windows-1252"), "Windows-1251");
                logger.log(Level.INFO, "Mixer.Info: \n\tname={0}\n\tdescription={1}", new Object[]{name, info.getDescription()});
            }
            for (Mixer.Info info : infos) {
                String name = new String(info.getName().getBytes("Windows-1252"), "Windows-1251");
                if (audioInDevice.contentEquals(name)) {
                    Mixer mixer = AudioSystem.getMixer(info);
                    if (!mixer.isLineSupported(targetLineInfo)) {
                        return false;
                    }
                    inLine = (TargetDataLine) mixer.getLine(targetLineInfo);
                    inLine.open(RoIPAudioFormat.getInstance(), BUFFER_SIZE * 2);
                    lineInitTime = System.currentTimeMillis();
                    return true;
                }
            }
        } catch (UnsupportedEncodingException | LineUnavailableException e) {
            // An unopened line is not kept, so the next try starts afresh.
            inLine = null;
        }
        return false;
    }

    /**
     * Same contract without the name conversion. For auto, the first mixer whose description
     * contains Direct Audio Device is chosen, and if it cannot supply the line the search ends
     * with false.
     */
    private boolean initInLineLinux(String audioInDevice) {
        try {
            if (inLine != null) {
                return false;
            }
            DataLine.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(targetLineInfo)) {
                return false;
            }
            Mixer.Info[] infos = AudioSystem.getMixerInfo();
            for (Mixer.Info info : infos) {
                logger.log(Level.INFO, "Mixer.Info: \n\tname={0}\n\tdescription={1}", new Object[]{info.getName(), info.getDescription()});
            }
            for (Mixer.Info info : infos) {
                boolean doInit = false;
                if (audioInDevice.contentEquals("auto")) {
                    if (info.getDescription().contains("Direct Audio Device")) {
                        doInit = true;
                    }
                } else {
                    if (audioInDevice.contentEquals(info.getName())) {
                        doInit = true;
                    }
                }
                if (doInit) {
                    Mixer mixer = AudioSystem.getMixer(info);
                    if (!mixer.isLineSupported(targetLineInfo)) {
                        return false;
                    }
                    inLine = (TargetDataLine) mixer.getLine(targetLineInfo);
                    inLine.open(RoIPAudioFormat.getInstance(), BUFFER_SIZE * 2);
                    lineInitTime = System.currentTimeMillis();
                    return true;
                }
            }
        } catch (LineUnavailableException e) {
            inLine = null;
        }
        return false;
    }

    /**
     * Unlike the other openers, this one releases any held line first, then opens the system
     * default, ignoring device names.
     */
    private boolean initInLineWindows() {
        try {
            if (inLine != null) {
                inLine.flush();
                inLine.stop();
                inLine.close();
                inLine = null;
            }
            DataLine.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(targetLineInfo)) {
                return false;
            }
            inLine = (TargetDataLine) AudioSystem.getLine(targetLineInfo);
            inLine.open(RoIPAudioFormat.getInstance(), BUFFER_SIZE * 2);
        } catch (LineUnavailableException e) {
            return false;
        }
        lineInitTime = System.currentTimeMillis();
        return true;
    }

    private boolean initInLineMac(String audioInDevice) {
        return this.initInLineWindows();
    }

    /**
     * An unrecognised operating system returns false on every call, so run() keeps retrying every
     * 2 s.
     */
    private boolean initInLine(String audioInDevice) {
        String osName = System.getProperty("os.name");
        if (osName.contains("linux") || osName.contains("Linux")) {
            return initInLineLinux(audioInDevice);
        }
        if (osName.contains("Windows") || osName.contains("windows")) {
            if (audioInDevice.contentEquals("auto")||audioInDevice.contentEquals("авто")) {
                return this.initInLineWindows();
            } else {
                return initInLineWindowsNotAuto(audioInDevice);
            }
        }
        if (osName.contains("Mac OS X")) {
            return this.initInLineMac(audioInDevice);
        }
        System.err.println("Unknown OS " + osName);
        return false;
    }

    /**
     * Notifies only on a real change. The volatile flag lets run() see the new value outside the
     * lock, and the notify wakes its wait.
     */
    private void setPause(boolean isPause) {
        if (this.isPause == isPause) {
            return;
        }
        this.isPause = isPause;
        synchronized (pauseMutex) {
            pauseMutex.notify();
        }
    }

    public VoiceSourceLocalMic() {
        this.outs = new CopyOnWriteArrayList<>();
    }

    @Override
    public void connectFramer(VoiceFramer vf) {
        // A framer's stream is added once. After any connect the list is non-empty, so a pause
        // always ends.
        if (!outs.contains(vf.getOutStream())) {
            outs.add(vf.getOutStream());
        }
        setPause(outs.isEmpty());
    }

    @Override
    public void disconnectFramer(VoiceFramer vf) {
        outs.remove(vf.getOutStream());
        // Removing the last framer pauses the source; the loop closes the line on its next pass.
        setPause(outs.isEmpty());
    }

    @Override
    public void startSource() {
        alive = true;
        this.start();
    }

    @Override
    public void stopSource() {
        // Clearing alive ends the loop after the current pass, and the interrupt breaks out of a
        // pause wait or a retry sleep. The join waits at most 1 s.
        try {
            alive = false;
            this.interrupt();
            this.join(1000);
        } catch (InterruptedException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run() {
        try {
            byte[] buffer;

            MicIIRFilter filter = new MicIIRFilter();

            String audioInDevice = System.getProperty("AudioInDevice", "auto");
            while (!initInLine(audioInDevice)) {
                Thread.sleep(2000);
            }
            inLine.start();
            buffer = new byte[BUFFER_SIZE];

            byte[] data;
            while (alive) {

                int numBytesRead = 0;
                long nowTime = System.currentTimeMillis();
                // lineInitTime is set again by the opener, so the next reopen comes 30 s later.
                if (lineInitTime + LINE_RESET_TIMEOUT < nowTime) {
                    logger.log(Level.INFO, "Capture line reinit.");
                    inLine.flush();
                    inLine.stop();
                    inLine.close();
                    inLine = null;
                    while (!initInLine(audioInDevice)) {
                        Thread.sleep(2000);
                    }
                    inLine.start();
                }
                // Because isPause starts true, a first pass with no framer closes the line just
                // opened and waits here.
                if (!isPause) {
                    numBytesRead = inLine.read(buffer, 0, buffer.length);
                    filter.work(buffer);
                } else {
                    // While paused, the line is closed. The loop around wait() keeps waiting
                    // through any wakeup that comes while still paused, and does not wait at all
                    // when the pause ended before the lock was taken.
                    synchronized (pauseMutex) {
                        inLine.flush();
                        inLine.stop();
                        inLine.close();
                        inLine = null;
                        while (isPause) {
                            pauseMutex.wait();
                        }
                    }
                    while (!initInLine(audioInDevice)) {
                        Thread.sleep(2000);
                    }
                    inLine.start();
                }
                // After a pause pass nothing was read, so a zero-length array goes out. A short
                // read is copied so that only the bytes read are sent.
                if (numBytesRead != buffer.length) {
                    data = new byte[numBytesRead];
                    System.arraycopy(buffer, 0, data, 0, numBytesRead);
                } else {
                    data = buffer;
                }

                // Every pipe receives the same array; an IOException from any of them ends the
                // thread.
                for (PipedOutputStream out : outs) {
                    out.write(data, 0, data.length);
                }

            }
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, "AudioReader stopped!");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "AudioReader stopped!");
        } finally {
            // The capture line is released however the loop ends.
            if (inLine != null) {
                inLine.stop();
                inLine.close();
                inLine = null;
            }
        }

    }

}
