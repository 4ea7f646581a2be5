/*
 * Every method throws at once: throw null raises a NullPointerException, so no call on this class
 * returns normally or uses its arguments.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public class MediaSessionBridge {
    public void notifyEvent(String event, android.os.Bundle eventPacket) {
        throw null;
    }

    public void sendCommand(String command, Bundle commandPacket) {
        throw null;
    }

    public void setExtras(android.os.Bundle mediaMetadata) {
        throw null;
    }

    /**
     * Like the void methods, this never returns a Bundle; callers get the exception instead.
     */
    public android.os.Bundle requestCommand(String command, Bundle commandPacket) {
        throw null;
    }

    public void prepareFromUri(int sessionMode, Uri uri, boolean enableAds, Bundle mediaMetadata) {
        throw null;
    }

    public void dispatchEvent(int sessionMode, Bundle mediaMetadata) {
        throw null;
    }
}
