/*
 * Appends "video/" to ServiceHandler's server URL once, when the class loads.
 */
package unnamed;

/**
 * Where the remote ghost videos are: "<id>/ghost_<id>_<n>.mp4" below this URL.
 */
public final class AppConstants {

    public static final String VIDEO_BASE_PATH = ServiceHandler.SERVER_URL + "video/";
}
