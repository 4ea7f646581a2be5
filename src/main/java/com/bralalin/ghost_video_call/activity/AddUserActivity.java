/*
 * Collects a new contact's name, number, photo URI and video URI, checks them on Save and stores
 * them as a type 1 user. The two pick buttons open the system document picker with a request code,
 * and onActivityResult takes lasting read access to the returned URI, shows it and keeps its
 * string in image or video. Save reads both text fields, stops at the first empty field or missing
 * pick, and otherwise builds a UserData that saveUser stores. saveUser is the one step subclasses
 * replace, so the whole form, its checks and the pickers are shared with the edit screen.
 */
package com.bralalin.ghost_video_call.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.UserData;

import unnamed.AppState;
import unnamed.DatabaseHelper;
import unnamed.MainActivity2;

/**
 * Adds a custom contact (type 1): name, contact, a photo and a video picked with the system
 * pickers. The new user is handed back to the home list through AppState.addedUser.
 */
public class AddUserActivity extends MainActivity2 {

    /**
     * Request codes that tell onActivityResult which picker answered, so the two must differ.
     */
    public static final int PICK_PHOTO = 1;
    public static final int PICK_VIDEO = 2;

    public EditText nameEdit, contactEdit;
    public ImageView photoView;
    public TextView videoText;
    /**
     * Opened once per screen and used by saveUser, both here and in the edit screen.
     */
    public DatabaseHelper store;

    public String name, contact;
    // The picked photo's and video's URI strings, null until picked.
    public String image, video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        store = new DatabaseHelper(getApplicationContext());

        nameEdit = (EditText) findViewById(R.id.editName);
        contactEdit = (EditText) findViewById(R.id.editContact);
        photoView = (ImageView) findViewById(R.id.imageView);
        videoText = (TextView) findViewById(R.id.txtVideo);

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("image/*", PICK_PHOTO);
            }
        });

        findViewById(R.id.btnVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("video/*", PICK_VIDEO);
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty string fails the checks below, so a name or number of only spaces
                // such as "  " passes and is stored as typed.
                name = nameEdit.getText().toString();
                contact = contactEdit.getText().toString();

                // One toast per tap, in field order; nothing is saved until every field is set.
                if (name.equalsIgnoreCase(""))
                    Toast.makeText(getApplicationContext(), "Please Enter Name.", Toast.LENGTH_SHORT).show();

                else if (contact.equalsIgnoreCase(""))
                    Toast.makeText(getApplicationContext(), "Please Enter Contact No.", Toast.LENGTH_SHORT).show();

                else if (image == null)
                    Toast.makeText(getApplicationContext(), "Please Select Photo.", Toast.LENGTH_SHORT).show();

                else if (video == null)
                    Toast.makeText(getApplicationContext(), "Please Select Video.", Toast.LENGTH_SHORT).show();

                else {

                    UserData user = new UserData();

                    // Every user saved from this form is type 1; the edit screen replaces the type
                    // with the stored one before writing.
                    user.setType(1);
                    user.setName(name);
                    user.setContact(contact);
                    user.setImage(image);
                    user.setVideo(video);

                    // The overridable call lets EditUserActivity swap the insert for an update
                    // without touching the checks above.
                    saveUser(user);
                }
            }
        });
    }

    /**
     * Opens the system picker for the given MIME type; the result comes back in onActivityResult.
     */
    public final void pick(String type, int requestCode) {

        // A document the app keeps access to, as the call screen reads it long after this pick.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the checked user as a new row (addUser sets its id), hands it to the home list and
     * closes. EditUserActivity overrides this to update its row instead.
     */
    protected void saveUser(UserData user) {

        // addUser writes the row id into the object before it is published, so the home list
        // receives the id too.
        store.addUser(user);
        AppState.addedUser = user;

        Toast.makeText(getApplicationContext(), "Contact Added Successfully.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick keeps the earlier choice.
        if (resultCode != RESULT_OK || data == null || data.getData() == null)
            return;

        Uri uri = data.getData();
        // The grant outlives the process, so the URI string stored in the database still opens
        // after a restart; it is taken for any request code, before the code is checked.
        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (requestCode == PICK_PHOTO) {

            image = uri.toString();
            photoView.setImageURI(uri);

        } else if (requestCode == PICK_VIDEO) {

            video = uri.toString();
            // The video gets no preview; the label just shows its URI string.
            videoText.setText(video);
        }
    }
}
