/*
 * Lists stored users in a single-column RecyclerView and sends taps to other screens, with ad
 * banners and an optional native-ad wrapper around the list. loadUsers seeds the DatabaseHelper
 * with default users on first run, then fills the users list that UserAdapter shows by reference.
 * Buttons and row taps call selectAction with a numeric code. That code is kept in action and,
 * once checkNetworkAndAlert returns true, dispatched by openSelectedScreen. onResume appends a
 * user found in AppState.addedUser, and the delete flow removes a row from both the store and the
 * list.
 */
package com.bralalin.ghost_video_call.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.DatabaseHelper;
import unnamed.MainActivity2;
import unnamed.FacebookNativeAdAdapter;
import unnamed.PrefsHelper;
import unnamed.PreferenceStore;
import unnamed.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import androidx.appcompat.app.AlertDialog;

public class MainActivity extends MainActivity2 {

    public UserAdapter adapter;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;

    public DatabaseHelper store;
    public ArrayList<UserData> users = new ArrayList<>();

    /**
     * Screen code read by openSelectedScreen: 2 opens call setup for selectedUser, 3 adding a
     * user, 4 ringtones and 5 themes. selectAction sets it before any dispatch.
     */
    public int action = 0;
    /**
     * Set by a row tap just before selectAction(2), so it is the user passed as the "currentUser"
     * extra when case 2 runs.
     */
    public UserData selectedUser;

    /**
     * A value of action outside 2 to 5 opens no screen, but showInterstitialByPriority still runs
     * after the switch for every value.
     */
    public final void openSelectedScreen() {

        switch (action) {
            case 2:

                Intent setCallActivity = new Intent(getApplicationContext(), SetCallActivity.class);
                setCallActivity.putExtra("currentUser", selectedUser);
                startActivity(setCallActivity);
                break;

            case 3:

                // Clearing this before the add screen starts means onResume only appends a user
                // placed in AppState.addedUser after this point, not one left over from earlier.
                AppState.addedUser = null;
                Intent addUserActivity = new Intent(getApplicationContext(), AddUserActivity.class);
                startActivity(addUserActivity);
                break;

            case 4:

                Intent ringtoneActivity = new Intent(getApplicationContext(), RingtoneActivity.class);
                startActivity(ringtoneActivity);
                break;

            case 5:

                Intent themeActivity = new Intent(getApplicationContext(), ThemeActivity.class);
                startActivity(themeActivity);
                break;
        }

        showInterstitialByPriority();
    }

    /**
     * Rebuilds the list from the database and replaces the RecyclerView's adapter; store and
     * recyclerView must already be set, as onCreate does before calling it.
     */
    public final void loadUsers() {

        users.clear();

        //first time store local userdata to database
        if (PreferenceStore.getBoolean(getApplicationContext(), "firstTime", true)) {

            for (UserData user : Utils.getDefaultUsers())
                store.addUser(user);

            // Written only after the loop, so the defaults are seeded once and later loadUsers
            // calls skip the insert instead of adding duplicate rows.
            PreferenceStore.putBoolean(getApplicationContext(), "firstTime", false);
        }
        // Rows always come from the store, in whatever order getAllUsers returns, so seeded
        // defaults and added users are listed together.
        users.addAll(store.getAllUsers());

        // The adapter holds this same users list, so the append in onResume and the removal on
        // delete show after a notify, without a new adapter.
        adapter = new UserAdapter(this, users);

        // A missing "isfbEnable" value counts as 1, so the native-ad wrapper is the default; only
        // a stored value other than 1 attaches UserAdapter directly.
        if (PrefsHelper.getInt(this, "isfbEnable", 1) == 1) {

            //Wrap the adapter in NativeAdAdapter
            FacebookNativeAdAdapter nativeAdAdapter = FacebookNativeAdAdapter.AdBuilder.create(getApplicationContext(), adapter).build2();
            recyclerView.setAdapter(nativeAdAdapter);
        } else {

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadAds();

        LinearLayout adLayout = findViewById(R.id.adLayout);
        FrameLayout frameLayout = findViewById(R.id.adMobView);
        loadFbBanner(frameLayout, adLayout);

        LinearLayout adLayout1 = findViewById(R.id.adLayout1);
        FrameLayout frameLayout1 = findViewById(R.id.adMobView1);
        loadAdmobBanner(frameLayout1, adLayout1);

        store = new DatabaseHelper(getApplicationContext());

        recyclerView = findViewById(R.id.recyclerView);
        // A single span in a vertical staggered grid lays the rows out as a plain list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        loadUsers();

        showRateUsPrompt(MainActivity.this, getApplicationContext());

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayGames();
            }
        });

        findViewById(R.id.btnAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(3);
            }
        });

        findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(5);
            }
        });

        findViewById(R.id.btnRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAction(4);
            }
        });

        findViewById(R.id.btnVibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVibrateDialog();
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is set by loadUsers. The user is cleared after it is appended, so a later resume
        // does not add it a second time.
        if (adapter != null && AppState.addedUser != null) {

            users.add(AppState.addedUser);
            adapter.notifyDataSetChanged();
            // getAdapter returns the native-ad wrapper when one is attached, so the scroll target
            // is the item count of whichever adapter is in place.
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
            AppState.addedUser = null;
        }
    }

    /**
     * Shows a dialog whose on and off icons reflect the "vibrate" preference, which reads as true
     * when unset. On or Off writes the preference and closes the dialog; Cancel closes it without
     * writing.
     */
    public final void showVibrateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_vibrate, null);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final ImageView imgOn = (ImageView) view.findViewById(R.id.imgOn);
        final ImageView imgOff = (ImageView) view.findViewById(R.id.imgOff);

        if (PreferenceStore.getBoolean(getApplicationContext(), "vibrate", true)) {
            imgOn.setVisibility(View.VISIBLE);
            imgOff.setVisibility(View.GONE);
        } else {
            imgOn.setVisibility(View.GONE);
            imgOff.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.vOn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                imgOn.setVisibility(View.VISIBLE);
                imgOff.setVisibility(View.GONE);

                PreferenceStore.putBoolean(getApplicationContext(), "vibrate", true);

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.vOff).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                imgOn.setVisibility(View.GONE);
                imgOff.setVisibility(View.VISIBLE);

                PreferenceStore.putBoolean(getApplicationContext(), "vibrate", false);

                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the code first so openSelectedScreen can read it; when checkNetworkAndAlert returns
     * false, no screen opens and the code just stays in action.
     */
    public void selectAction(int action) {

        this.action = action;

        if (checkNetworkAndAlert(MainActivity.this, false))
            openSelectedScreen();
    }

    /**
     * Binds each UserData to an adapter_list row, working on the activity's users list by
     * reference.
     */
    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

        public Activity activity;
        public ArrayList<UserData> users;

        public UserAdapter(Activity activity, ArrayList<UserData> users) {

            this.activity = activity;
            this.users = users;
        }

        @Override
        public int getItemCount() {

            return users.size();
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, final int position) {

            final UserData user = users.get(position);

            holder.nameView.setText(user.getName());
            holder.contactView.setText(user.getContact());

            // Type 0 rows hide the delete icon; any other type shows it and always loads its image
            // through Glide.
            if (user.getType() == 0) {

                holder.deleteView.setVisibility(View.GONE);

                // A value containing the path separator is taken as a file path and loaded by
                // Glide, which falls back to R.drawable.avatar on error. Any other value is an
                // asset name, e.g. "ghost_3" is read from "image/ghost_3.jpg".
                if (user.getImage().contains(File.separator)) {

                    int imageSize = getResources().getInteger(R.integer.imageSize);
                    RequestOptions options = new RequestOptions().centerCrop().override(imageSize, imageSize);

                    RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().apply(options);
                    request.load(user.getImage());
                    request.error(Glide.with(activity).asBitmap().apply(options)
                            .load(R.drawable.avatar));
                    request.into(holder.photoView);

                } else {
                    Bitmap thumbnail = Utils.getBitmapFromAsset(getApplicationContext(), "image/" + user.getImage() + ".jpg");
                    holder.photoView.setImageBitmap(thumbnail);
                }
            } else {

                holder.deleteView.setVisibility(View.VISIBLE);

                int imageSize = getResources().getInteger(R.integer.imageSize);
                RequestOptions options = new RequestOptions().centerCrop().override(imageSize, imageSize);

                RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().apply(options);
                request.load(user.getImage());
                request.error(Glide.with(activity).asBitmap().apply(options)
                        .load(R.drawable.avatar));
                request.into(holder.photoView);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Recorded before selectAction so that case 2 of openSelectedScreen passes
                    // this row's user.
                    selectedUser = user;
                    selectAction(2);
                }
            });

            // The listener captures the position from this bind, and that index is what gets
            // removed after confirmation.
            holder.deleteView.setOnClickListener(new UserAdapter.DeleteClickListener(this, user, position));
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.adapter_list, parent, false);

            return new UserViewHolder(itemView);
        }

        /**
         * Asks before deleting: "No" only dismisses, while "Yes" hands off to
         * ConfirmDeleteListener, which reads the captured user and position through this listener.
         */
        private class DeleteClickListener implements View.OnClickListener {

            private final UserAdapter userAdapter;
            private final UserData user;
            private final int position;

            DeleteClickListener(UserAdapter userAdapter, UserData user, int position) {

                this.userAdapter = userAdapter;
                this.user = user;
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setMessage(getResources().getString(R.string.delete_contact));

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("Yes", new UserAdapter.DeleteClickListener.ConfirmDeleteListener(this));

                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            private class ConfirmDeleteListener implements DialogInterface.OnClickListener {

                private final UserAdapter.DeleteClickListener deleteListener;

                ConfirmDeleteListener(UserAdapter.DeleteClickListener deleteListener) {

                    this.deleteListener = deleteListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Deletes from the database first. It then removes the entry at the captured
                    // position from the list shared with the activity and refreshes through the
                    // activity's adapter field, which shows that same list.
                    store.deleteUser(deleteListener.user);
                    deleteListener.userAdapter.users.remove(deleteListener.position);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {

            public TextView contactView;
            public TextView nameView;

            public ImageView proBadgeView;
            public ImageView deleteView;

            public CircleImageView photoView;
            public LinearLayout mainLayout;

            public UserViewHolder(View itemView) {
                super(itemView);

                contactView = (TextView) itemView.findViewById(R.id.txtNo);
                nameView = (TextView) itemView.findViewById(R.id.txtName);

                proBadgeView = (ImageView) itemView.findViewById(R.id.proBadge);

                deleteView = (ImageView) itemView.findViewById(R.id.imgDelete);
                photoView = (CircleImageView) itemView.findViewById(R.id.imageView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);
            }
        }
    }
}
