/*
 * Robolectric tests that run DatabaseHelper through adding, listing, updating and deleting users,
 * and check that PreferenceStore gives back saved video counts. Each test counts on starting with
 * an empty store: the first adds exactly the default users, and the second asserts no videos exist
 * before it saves any.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bralalin.ghost_video_call.model.UserData;
import com.bralalin.ghost_video_call.model.VideoData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseAddsListsUpdatesAndDeletesUsers() {
        DatabaseHelper store = new DatabaseHelper(context);
        for (UserData user : Utils.getDefaultUsers()) {
            store.addUser(user);
        }
        ArrayList<UserData> users = store.getAllUsers();
        assertEquals(6, users.size());
        assertEquals(1, users.get(0).getId());
        assertEquals("ghost_6", users.get(5).getVideo());

        UserData edited = users.get(1);
        edited.setName("Renamed");
        // Updating by id 2 hits users.get(1) only because the ids asserted above run from 1 in
        // insertion order.
        store.updateUser(2, edited);
        store.deleteUser(users.get(0));

        users = store.getAllUsers();
        assertEquals(5, users.size());
        // With id 1 deleted, the former second row, id 2, now leads the list and carries the new
        // name.
        assertEquals(2, users.get(0).getId());
        assertEquals("Renamed", users.get(0).getName());
    }

    @Test
    public void videoCountsComeBackAsSaved() {
        assertEquals(0, PreferenceStore.getVideos(context).size());
        ArrayList<VideoData> videos = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            VideoData video = new VideoData();
            video.setId(id);
            // 3 - id gives count 2 for id 1 and count 1 for id 2, which is why the second saved
            // entry must have count 1.
            video.setCount(3 - id);
            videos.add(video);
        }
        PreferenceStore.saveVideoData(context, videos);

        ArrayList<VideoData> saved = PreferenceStore.getVideos(context);
        assertEquals(2, saved.size());
        assertEquals(2, saved.get(1).getId());
        assertEquals(1, saved.get(1).getCount());
    }
}
