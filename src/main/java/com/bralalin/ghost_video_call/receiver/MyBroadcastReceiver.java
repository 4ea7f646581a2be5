/*
 * Turns the alarm's string extras back into a UserData, looks up the saved theme and starts that
 * theme's call screen in a new task, since a receiver has no task of its own.
 */
package com.bralalin.ghost_video_call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralalin.ghost_video_call.activity.screen.DuoScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.FaceTimeScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.MessengerScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.SkypeScreenActivity;
import com.bralalin.ghost_video_call.activity.screen.WhatsAppScreenActivity;
import com.bralalin.ghost_video_call.model.UserData;

import unnamed.PreferenceStore;

/**
 * Fired by the alarm that SetCallActivity sets: rebuilds the caller from the extras and opens the
 * call screen of the saved theme (ThemeRepository's ids) with it under "currentCall".
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Ordered by theme id, so theme 1 is index 0 and theme "3" opens DuoScreenActivity; the saved
     * theme must be 1 to 5.
     */
    public static final Class<?>[] SCREENS = {WhatsAppScreenActivity.class, MessengerScreenActivity.class,
            DuoScreenActivity.class, FaceTimeScreenActivity.class, SkypeScreenActivity.class};

    @Override
    public void onReceive(Context context, Intent intent) {
        UserData user = new UserData();
        // Id and type travel as strings, so both extras must hold decimal digits for parseInt to
        // succeed.
        user.setId(Integer.parseInt(intent.getStringExtra("mId")));
        user.setType(Integer.parseInt(intent.getStringExtra("mType")));
        user.setName(intent.getStringExtra("mName"));
        user.setContact(intent.getStringExtra("mContact"));
        user.setImage(intent.getStringExtra("mImage"));
        user.setVideo(intent.getStringExtra("mVideo"));

        int theme = Integer.parseInt(PreferenceStore.getString(context, "theme", "1"));
        Intent call = new Intent(context, SCREENS[theme - 1]);
        call.putExtra("currentCall", user);
        // NEW_TASK is required when an activity is started from a receiver's context.
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
