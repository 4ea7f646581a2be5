/*
 * Covers the splash branches (update prompt, failed fetch, no network), StartActivity's permission
 * request and exit dialog, and MainActivity's list with native ad rows placed in it by
 * FacebookNativeAdAdapter. Splash tests go through LaunchTest.launch(), which stops once the
 * splash shows a dialog, so a test can then press its buttons. The adapter tests read positions
 * through the wrapping adapter, where view type 200 marks an ad row and data positions shift by
 * one after each ad. One test sets the static AppState.addedUser and expects a pause and resume of
 * MainActivity to add that user to the list.
 */
package com.bralalin.ghost_video_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalin.ghost_video_call.activity.MainActivity;
import com.bralalin.ghost_video_call.activity.SplashActivity;
import com.bralalin.ghost_video_call.activity.StartActivity;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.AppState;
import unnamed.FacebookNativeAdAdapter;
import unnamed.ServiceHandler;
import unnamed.Utils;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * The package manager, connectivity and permission shadows below are all reached through this
     * one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndExitFinishes() throws Exception {
        StubServer.start();
        // The served version is 1.0: newer, though "010" has more digits than "10".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.10";
        Activity shown = LaunchTest.launch();

        assertTrue(shown instanceof SplashActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the exit choice. After idling, the splash must be finishing
        // rather than moving on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void failedFetchStillOpensStart() throws Exception {
        StubServer.start();
        // Python's http.server answers a missing file with a 404, so the fetch fails while the
        // server stays up. The next StubServer.start() resets the URL.
        ServiceHandler.configUrl += ".missing";
        assertTrue(LaunchTest.launch() instanceof StartActivity);
    }

    @Test
    public void noNetworkShowsTheAlertAndGoesNoFurther() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case. No stub server is started, since the splash
        // is expected to stop at the alert.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity shown = LaunchTest.launch();

        assertTrue(shown instanceof SplashActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startRequestsMissingPermissionsThenOpensMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        start.findViewById(R.id.btnStart).performClick();
        // Robolectric records the request code, 10, and records the permission request itself as a
        // started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(10, shadowOf(start).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());

        // Permissions are granted in the shadow before the result is delivered, so any recheck in
        // onRequestPermissionsResult sees them held; the result for code 10 must then open
        // MainActivity.
        shadowOf(app).grantPermissions(start.permissions);
        start.onRequestPermissionsResult(10, start.permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitDialogAndNoClosesIt() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        assertTrue(start.exitDialog.isShowing());
        start.exitDialog.findViewById(R.id.tvNegative).performClick();
        assertFalse(start.exitDialog.isShowing());
        assertFalse(start.isFinishing());
    }

    @Test
    public void nativeAdRowsSitAfterEveryGapAndDataChangesReachTheList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        RecyclerView.Adapter list = main.recyclerView.getAdapter();
        // Six ghosts with the default gap of 5: rows 0-4 are ghosts, row 5 the ad, row 6 ghost 6.
        assertEquals(7, list.getItemCount());
        assertEquals(200, list.getItemViewType(5));
        RecyclerView.ViewHolder row = list.createViewHolder(main.recyclerView, list.getItemViewType(6));
        // Position 6 lies past one ad row, so it binds data index 5, the sixth ghost.
        list.bindViewHolder(row, 6);
        assertEquals(Utils.GHOSTS[5][0], ((MainActivity.UserAdapter.UserViewHolder) row).nameView.getText());

        FacebookNativeAdAdapter.AdViewHolder ad = (FacebookNativeAdAdapter.AdViewHolder) list.createViewHolder(main.recyclerView, 200);
        // Binding an ad holder starts a load; idling lets the ad callback mark the holder as
        // loaded.
        list.bindViewHolder(ad, 5);
        idle();
        assertTrue(ad.loaded);

        boolean[] changed = {false};
        list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // One more user makes seven data rows plus the ad at 5, eight rows in all. Resume must
        // also notify observers.
        AppState.addedUser = Utils.getDefaultUsers().get(0);
        controller.pause().resume();
        assertTrue(changed[0]);
        assertEquals(8, list.getItemCount());
    }

    @Test
    public void anEarlierAdsFailureLeavesTheNewestRowAndGridAdsSpanTheWholeRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        FacebookNativeAdAdapter list = (FacebookNativeAdAdapter) main.recyclerView.getAdapter();
        FacebookNativeAdAdapter.AdViewHolder first = (FacebookNativeAdAdapter.AdViewHolder) list.createViewHolder(main.recyclerView, 200);
        FacebookNativeAdAdapter.AdViewHolder newest = (FacebookNativeAdAdapter.AdViewHolder) list.createViewHolder(main.recyclerView, 200);
        list.bindViewHolder(first, 5);
        // nativeAd holds the ad of the latest bind, so the first ad is captured before the second
        // bind replaces it.
        NativeAd firstAd = list.nativeAd;
        list.bindViewHolder(newest, 5);
        // An error reported for the superseded ad must not hide the card of the newest row.
        list.onError(firstAd, new AdError());
        assertEquals(View.VISIBLE, newest.card.getVisibility());

        // Two columns, gap 2: rows 2 and 5 are ads; data row 0 spans both columns by its own rule.
        GridLayoutManager grid = new GridLayoutManager(main, 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        FacebookNativeAdAdapter.AdBuilder builder = FacebookNativeAdAdapter.AdBuilder.create(main, main.adapter);
        builder.config.interval = 2;
        builder.config.layoutManager = grid;
        // build2 wraps the grid's span lookup so ad rows take both columns and data rows keep the
        // original rule at their data index. For example, position 3 is data index 2 and gets 1,
        // while ad positions 2 and 5 get 2.
        builder.build2();
        GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
        assertEquals(Arrays.asList(2, 1, 2, 1, 1, 2), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(1),
                spans.getSpanSize(2), spans.getSpanSize(3), spans.getSpanSize(4), spans.getSpanSize(5)));
    }
}
