package unnamed;

/**
 * format is public and mutable; anyone holding the object may replace it.
 */
public final class FormatHolder {
    /**
     * The held {@link MediaFormat}.
     */
    public MediaFormat format;
}
