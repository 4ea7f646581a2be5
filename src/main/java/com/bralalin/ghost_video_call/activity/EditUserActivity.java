/*
 * Reuses the add screen's form, checks and pickers, fills them from the passed user after
 * super.onCreate has built the views, and replaces saveUser so that Save rewrites the existing row
 * and restarts home.
 */
package com.bralalin.ghost_video_call.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bralalin.ghost_video_call.model.UserData;

/**
 * Edits a custom contact passed as "currentUser": the add screen's fields, filled in, and a Save
 * that updates the same row (id and type kept) and reopens home.
 */
public class EditUserActivity extends AddUserActivity {

    public UserData user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, because every step below dereferences user.
        user = (UserData) getIntent().getSerializableExtra("currentUser");

        nameEdit.setText(user.getName());
        // Puts the cursor after the filled-in text.
        nameEdit.setSelection(nameEdit.getText().length());

        contactEdit.setText(user.getContact());
        contactEdit.setSelection(contactEdit.getText().length());

        // Pre-filling image and video lets Save pass its checks without a new pick; a new pick
        // overwrites them.
        image = user.getImage();
        photoView.setImageURI(Uri.parse(image));

        video = user.getVideo();
        videoText.setText(video);
    }

    @Override
    protected void saveUser(UserData edited) {

        edited.setId(user.getId());
        // The form always sets type 1, so copying the stored type keeps a type 0 ghost a ghost
        // after editing.
        edited.setType(user.getType());

        //update the stored user with the edited data, keeping its id
        store.updateUser(user.getId(), edited);

        Toast.makeText(getApplicationContext(), "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();

        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        // A new MainActivity reloads the edited user from the database.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finish();
    }
}
