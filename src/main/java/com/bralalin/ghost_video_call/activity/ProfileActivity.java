/*
 * Lets the user passed as "currentUser" have its name, contact and photo edited, then saves them
 * back under the same id. loadPhotos builds imagePaths from asset names derived from the id plus
 * saved files in the "Ghost" folder, and PhotoAdapter shows them in a three-column grid. Tapping a
 * photo stores it in image and redraws the grid to mark it. Save checks both fields, writes a type
 * 0 user with the chosen image and the original video, and restarts MainActivity in a fresh task.
 * onResume reloads the grid when AppState.photoAdded is set.
 */
package com.bralalin.ghost_video_call.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.DatabaseHelper;
import unnamed.MainActivity2;
import unnamed.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class ProfileActivity extends MainActivity2 {

    public UserData user;

    public EditText nameEdit, contactEdit;
    public DatabaseHelper store;

    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;

    public PhotoAdapter photoAdapter;
    public ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * These hold the values last read from the edit fields; image is the chosen photo, either an
     * asset name or a file path.
     */
    public String name, contact;
    public String image;

    /**
     * Rebuilds imagePaths and attaches a new PhotoAdapter, with asset names first. For id 2 with
     * Utils.imageCounts[1] equal to 3, the entries are "ghost_2", "ghost_2_1", "ghost_2_2" and
     * "ghost_2_3", followed by any saved file paths. The id is used as a 1-based index into
     * imageCounts.
     */
    public final void loadPhotos() {

        imagePaths.clear();
        imagePaths.add("ghost_" + user.getId());

        for (int i = 1; i <= Utils.imageCounts[user.getId() - 1]; i++)
            imagePaths.add("ghost_" + user.getId() + "_" + i);

        loadSavedPhotos();

        photoAdapter = new PhotoAdapter(ProfileActivity.this, imagePaths);
        recyclerView.setAdapter(photoAdapter);
    }

    /**
     * Appends the absolute path of each file in the "Ghost" folder whose name contains
     * "ghost_<id>" not followed by another digit, so for id 1 a name containing "ghost_12" does
     * not match.
     */
    public final void loadSavedPhotos() {

        // An exception is printed and swallowed, so the asset entries already in imagePaths still
        // show.
        try {

            File dir = new File(Utils.getFolderPath(getApplicationContext(), "Ghost"));

            if (dir.isDirectory()) {

                File[] photos = dir.listFiles();

                // The whole name must match. For id 1, "ghost_1.jpg" and "x_ghost_1" both match,
                // because after the id comes either nothing or a non-digit.
                for (int i = 0; i < photos.length; i++)
                    if (photos[i].getName().matches(".*ghost_" + user.getId() + "(\\D.*)?"))
                        imagePaths.add(photos[i].getAbsolutePath());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        LinearLayout adLayout = findViewById(R.id.adLayout);
        FrameLayout frameLayout = findViewById(R.id.adMobView);
        loadFbBanner(frameLayout, adLayout);

        LinearLayout adLayout1 = findViewById(R.id.adLayout1);
        FrameLayout frameLayout1 = findViewById(R.id.adMobView1);
        loadAdmobBanner(frameLayout1, adLayout1);

        // Every later step reads this user, so the screen depends on the extra being present.
        user = (UserData) getIntent().getSerializableExtra("currentUser");
        store = new DatabaseHelper(getApplicationContext());

        nameEdit = (EditText) findViewById(R.id.editName);
        contactEdit = (EditText) findViewById(R.id.editContact);

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        loadPhotos();

        // PhotoAdapter compares each entry with image, so the user's current photo starts out
        // marked as selected in the grid.
        image = user.getImage();

        name = user.getName();
        nameEdit.setText(name);
        // Puts the cursor at the end of the prefilled text.
        nameEdit.setSelection(name.length());

        contact = user.getContact();
        contactEdit.setText(contact);
        contactEdit.setSelection(contact.length());

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayGames();
            }
        });

        findViewById(R.id.layShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu(v, ProfileActivity.this);
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = nameEdit.getText().toString();
                contact = contactEdit.getText().toString();

                // Only an empty string is rejected; a name or contact made only of spaces passes.
                if (name.equalsIgnoreCase(""))
                    Toast.makeText(getApplicationContext(), "Please Enter Name.", Toast.LENGTH_SHORT).show();

                else if (contact.equalsIgnoreCase(""))
                    Toast.makeText(getApplicationContext(), "Please Enter Contact No.", Toast.LENGTH_SHORT).show();

                else {

                    // This local shadows the field, which is why the original user is reached as
                    // ProfileActivity.this.user for its video and id.
                    UserData user = new UserData();

                    user.setType(0);
                    user.setName(name);
                    user.setContact(contact);
                    user.setImage(image);
                    user.setVideo(ProfileActivity.this.user.getVideo());

                    //update the stored user with the edited data, keeping its id
                    store.updateUser(ProfileActivity.this.user.getId(), user);

                    Toast.makeText(getApplicationContext(), "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();

                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK discards the existing task, so a new MainActivity
                    // runs onCreate and reloads the list from the database, including this update.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainActivity);
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset after reloading so that later resumes keep the current adapter instead
        // of rebuilding it.
        if (AppState.photoAdded) {

            loadPhotos();
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
            AppState.photoAdded = false;
        }
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        public ArrayList<String> photos;
        public Activity activity;

        public PhotoAdapter(Activity activity, ArrayList<String> photos) {

            this.activity = activity;
            this.photos = photos;
        }

        @Override
        public int getItemCount() {

            return photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {

            // Entries containing the path separator are files loaded by Glide, with
            // R.drawable.avatar on error; any other entry is an asset name read from
            // "image/<name>.jpg".
            if (photos.get(position).contains(File.separator)) {

                int imageSize = getResources().getInteger(R.integer.imageSize);
                RequestOptions options = new RequestOptions().centerCrop().override(imageSize, imageSize);

                RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().apply(options);
                request.load(photos.get(position));
                request.error(Glide.with(activity).asBitmap().apply(options)
                        .load(R.drawable.avatar));
                request.into(holder.photoView);

            } else {

                Bitmap thumbnail = Utils.getBitmapFromAsset(getApplicationContext(), "image/" + photos.get(position) + ".jpg");
                holder.photoView.setImageBitmap(thumbnail);
            }

            // The entry is compared with image by value, so the badge and stroke follow the latest
            // tap.
            if (photos.get(position).equals(image)) {

                holder.selectedBadge.setVisibility(View.VISIBLE);
                holder.strokeView.setVisibility(View.VISIBLE);
            } else {

                holder.selectedBadge.setVisibility(View.GONE);
                holder.strokeView.setVisibility(View.GONE);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // position is the one captured at bind time. notifyDataSetChanged rebinds
                    // every row, so the previously selected photo loses its mark.
                    image = photos.get(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.adapter_profile, parent, false);

            return new PhotoViewHolder(itemView);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            public ImageView photoView;
            public ImageView selectedBadge;
            public ImageView strokeView;
            public RelativeLayout mainLayout;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                photoView = (ImageView) itemView.findViewById(R.id.imageView);
                selectedBadge = (ImageView) itemView.findViewById(R.id.imgSelected);
                strokeView = (ImageView) itemView.findViewById(R.id.imgStroke);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            }
        }
    }
}
