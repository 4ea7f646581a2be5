/*
 * Holds the format of one media track in public final fields. The only way to build one is the
 * static audio factory, which hands each argument unchanged to the private constructor in the same
 * order. Nothing is checked or defaulted on the way, so callers supply -1 for unknown numbers
 * themselves and may pass null where the factory allows it.
 */
package unnamed;

import java.util.List;

/**
 * An immutable description of a media track's format. -1 marks an unknown numeric value.
 */
public final class MediaFormat {

    public final String trackId;
    public final String mimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final DrmInitData drmInitData;
    public final int flags;
    public final String language;

    /**
     * Private, so createAudioFormat is the single entry point, and every field is assigned exactly
     * once here.
     */
    private MediaFormat(String trackId, String mimeType, String codecs, int bitrate,
                        int maxInputSize, int channelCount, int sampleRate,
                        List<byte[]> initializationData, DrmInitData drmInitData, int flags,
                        String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
        this.drmInitData = drmInitData;
        this.flags = flags;
        this.language = language;
    }

    /**
     * Creates an audio format. {@code codecs} and {@code initializationData} may be null.
     */
    public static MediaFormat createAudioFormat(String trackId, String mimeType, String codecs,
                                                int bitrate, int maxInputSize, int channelCount,
                                                int sampleRate, List<byte[]> initializationData,
                                                DrmInitData drmInitData, int flags,
                                                String language) {
        // No validation happens, so a null mimeType or trackId is stored as given.
        return new MediaFormat(trackId, mimeType, codecs, bitrate, maxInputSize, channelCount,
                sampleRate, initializationData, drmInitData, flags, language);
    }
}
