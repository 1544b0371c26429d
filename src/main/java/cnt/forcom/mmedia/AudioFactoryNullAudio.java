/*
 * Supplies do-nothing voice endpoints under both factory interfaces. Every getSource and getSink
 * call returns the same shared instance, whatever device is named. The source never starts or
 * feeds a framer, and the sink discards whatever is written to it.
 */
package cnt.forcom.mmedia;

public class AudioFactoryNullAudio implements VoiceSinkFactory, VoiceSourceFactory {

    /**
     * Every method is empty, so a connected VoiceFramer never receives audio.
     */
    private VoiceSource nullVoiceSource = new VoiceSource() {

                                            @Override
                                            public void connectFramer(VoiceFramer vf) {

                                            }

                                            @Override
                                            public void disconnectFramer(VoiceFramer vf) {
                                            }

                                            @Override
                                            public void startSource() {
                                            }

                                            @Override
                                            public void stopSource() {
                                            }

                                        };

    private VoiceSink nullVoiceSink = new VoiceSink() {

                                        @Override
                                        public void close() {
                                        }

                                        @Override
                                        public void pause() {
                                        }

                                        // Reports all len bytes as written while storing nothing;
                                        // a write of 320 bytes returns 320.
                                        @Override
                                        public int write(byte[] b, int off, int len) {
                                            return len;
                                        }
                                    };

    public AudioFactoryNullAudio() {
    }

    @Override
    public VoiceSource getSource(String device) {
        return nullVoiceSource;
    }

    @Override
    public VoiceSource getSource() {
        // The null device reaches getSource(String), which ignores it.
        return getSource(null);
    }

    @Override
    public VoiceSink getSink(String device) {
        return nullVoiceSink;
    }

}
