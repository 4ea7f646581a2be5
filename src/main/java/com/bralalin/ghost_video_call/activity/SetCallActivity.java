/*
 * Shows one contact passed in the intent as "currentUser", lets the user choose a delay with a
 * seek bar, and schedules a one-shot alarm broadcast to MyBroadcastReceiver that carries the
 * contact's fields. Type 0 contacts are built-in: their picture comes from the assets, edit opens
 * ProfileActivity, and the delete button does nothing. Other contacts load their picture through
 * Glide, open EditUserActivity for editing, and can be deleted from DatabaseHelper after a
 * confirmation, which restarts MainActivity in a new task. The seek bar writes the delay into
 * secondsText, and scheduleCall parses that same text, so the label is the only link between
 * choosing and scheduling.
 */
package com.bralalin.ghost_video_call.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.UserData;
import com.bralalin.ghost_video_call.receiver.MyBroadcastReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import unnamed.Utils;
import unnamed.DatabaseHelper;
import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.MainActivity2;

public class SetCallActivity extends MainActivity2
{

    public CircleImageView avatarImage;
    public ImageView deleteImage;
    public ImageView deleteNoImage;
    public ImageView editNoImage;

    public TextView numberText;
    public TextView nameText;
    public TextView secondsText;

    public SeekBar seekBar;
    public DatabaseHelper database;
    /**
     * Read from the intent in onCreate and used right away, so the "currentUser" extra must be
     * present.
     */
    public UserData user;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_call);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adMobView);
        loadFbBanner(frameLayout,adLayout);

        LinearLayout adLayout1 = (LinearLayout) findViewById(R.id.adLayout1);
        FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.adMobView1);
        loadAdmobBanner(frameLayout1,adLayout1);

        user = (UserData)getIntent().getSerializableExtra("currentUser");
        database = new DatabaseHelper(getApplicationContext());
        seekBar = findViewById(R.id.seekBar);
        avatarImage = (CircleImageView) findViewById(R.id.imageView);
        numberText = (TextView) findViewById(R.id.txtNo);
        nameText = (TextView) findViewById(R.id.txtName);
        secondsText = (TextView) findViewById(R.id.txtSeconds);
        deleteImage = (ImageView) findViewById(R.id.imgDel);
        deleteNoImage = (ImageView) findViewById(R.id.imgDelNo);
        editNoImage = (ImageView) findViewById(R.id.imgEditNo);

        // Only type 0 swaps the delete icons; other types keep the visibility set in the layout.
        if (user.getType()==0)
        {
            deleteNoImage.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.GONE);
        }

        nameText.setText(user.getName());
        numberText.setText(user.getContact());

        // Built-in contacts keep their picture in the assets, others have a file path or URL
        if ((user.getType() == 0) && (!user.getImage().contains(File.separator)))
        {

            // Example: an image value of "abc" loads the asset "image/abc.jpg".
            Bitmap bitmap = Utils.getBitmapFromAsset(getApplicationContext(),"image/"+user.getImage()+".jpg");
            avatarImage.setImageBitmap(bitmap);
        }
        else
        {
            // The image value here is a path or URL. It is cropped to a dim-by-dim square from the
            // imageSize resource, and if loading fails, R.drawable.avatar is shown with the same
            // options.
            int dim = getResources().getInteger(R.integer.imageSize);
            RequestOptions requestOptions = new RequestOptions().centerCrop().override(dim, dim);
            RequestBuilder<Bitmap> requestBuilder =  Glide.with(this).asBitmap().apply(requestOptions);
            requestBuilder.load(user.getImage());
            requestBuilder.error(Glide.with(this).asBitmap().apply(requestOptions).load(R.drawable.avatar));
            requestBuilder.into(avatarImage);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Progress is offset by 2, so the shortest delay is 2 seconds: progress 0 shows
                // "2" and progress 10 shows "12".
                secondsText.setText((String.valueOf(i+2)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayGames();
            }
        });

        findViewById(R.id.layShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu(v,SetCallActivity.this);
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Non-built-in contacts open the editor, and built-in ones open the profile
                // screen; both receive the same contact object.
                if ((user.getType()) !=0)
                {
                    Intent intent = new Intent(getApplicationContext(), EditUserActivity.class);
                    intent.putExtra("currentUser", user);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("currentUser", user);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only non-type-0 contacts get the dialog, so a click on a built-in contact has no
                // effect.
                if (user.getType() !=0)
                openDeleteDialog();
            }

            void openDeleteDialog()
            {

                AlertDialog.Builder dialogManager = new AlertDialog.Builder(SetCallActivity.this);
                dialogManager.setMessage(getResources().getString(R.string.delete_contact));

                dialogManager.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialogManager.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After the row is removed, MainActivity starts with the clear-task flags,
                        // which drop the back stack holding this screen; finish ends this activity
                        // as well.
                        database.deleteUser(user);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                dialogManager.setCancelable(true);
                AlertDialog alert = dialogManager.create();
                alert.show();
            }

        });

        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The call is only scheduled when this check returns true.
                if (checkNetworkAndAlert(SetCallActivity.this,false))
                {
                    scheduleCall();
                }
            }
        });
    }

    /**
     * Reads the delay from secondsText rather than from the seek bar, so the label must hold a
     * plain integer. Id and type are sent as strings through concatenation. Example: a label of
     * "5" sets the alarm 5000 ms after now.
     */
    public void scheduleCall()
    {
        int callTime = Integer.parseInt(secondsText.getText().toString());

        Intent alarmIntent = new Intent(getApplicationContext(), MyBroadcastReceiver.class);
        alarmIntent.putExtra("mId",""+user.getId());
        alarmIntent.putExtra("mType",""+user.getType());
        alarmIntent.putExtra("mName",user.getName());
        alarmIntent.putExtra("mContact",user.getContact());
        alarmIntent.putExtra("mImage",user.getImage());
        alarmIntent.putExtra("mVideo",user.getVideo());

        // The request code and target stay the same on every call, so each new alarm replaces a
        // pending one, and FLAG_UPDATE_CURRENT hands it this user's extras.
        PendingIntent pending_intent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and can wake the device when the alarm fires.
        alarm_manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (callTime * 1000), pending_intent);

        Toast.makeText(getApplicationContext(),"Call set in " + callTime + " seconds",Toast.LENGTH_SHORT).show();

        // Sends the user to the home screen while the alarm is pending; this activity is not
        // finished.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
    }
}
