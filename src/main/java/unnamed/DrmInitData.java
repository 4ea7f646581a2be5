/*
 * Immutable pair of a scheme type and a byte array; the array is stored as passed, so later
 * changes by the caller show through.
 */
package unnamed;

/**
 * DRM initialization data carried with a {@link MediaFormat}: a scheme type and its opaque data.
 */
public final class DrmInitData {

    public final String schemeType;
    public final byte[] data;

    public DrmInitData(String schemeType, byte[] data) {
        this.schemeType = schemeType;
        this.data = data;
    }
}
