/*
 * Shows a vertical list of ringtones, lets the user mark one as the saved choice, and previews any
 * of them through one MediaPlayer held by the activity. loadRingtones fills the shared list from
 * Utils.getRingtoneList and wraps the adapter in a native-ad adapter when the "isfbEnable" setting
 * is 1. The activity fields playingId and playingPath record which row is previewing. The adapter
 * reads playingId when binding to choose the play or pause icon, and sets playingPath before
 * playRingtone, which builds the asset path from it. onPause stops the player and clears both
 * fields, so the next bind shows every row with the play icon.
 */
package com.bralalin.ghost_video_call.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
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
import com.bralalin.ghost_video_call.model.RingData;

import java.util.ArrayList;

import unnamed.Utils;
import unnamed.MainActivity2;
import unnamed.FacebookNativeAdAdapter;
import unnamed.PreferenceStore;
import unnamed.PrefsHelper;

public class RingtoneActivity extends MainActivity2
{

    /**
     * Null until loadRingtones runs, which is why onPause checks it before clearing the playing
     * markers.
     */
    public RingtoneAdapter adapter;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Handed to RingtoneAdapter as the same list object, so the activity and the adapter read and
     * flag the same entries.
     */
    public ArrayList<RingData> ringtones = new ArrayList<>();
    /**
     * Created in onCreate, but playRingtone releases it and stores a new instance for id 1, so
     * code must read the field each time rather than keep a copy.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Text form of the previewing row's id, or "" when nothing plays; onBindViewHolder compares it
     * with each row's id.
     */
    public String playingId = "";
    /**
     * Bare asset name: playRingtone opens "ringtone/" + playingPath + ".mp3".
     */
    public String playingPath = "";
    /**
     * Set on a play click and used to pick the id handed to playRingtone.
     */
    public int playingIndex;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        // The player must exist before any row can be clicked, because the adapter's play and stop
        // calls use this field directly.
        mediaPlayer=new MediaPlayer();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adMobView);
        loadFbBanner(frameLayout,adLayout);

        LinearLayout adLayout1 = (LinearLayout) findViewById(R.id.adLayout1);
        FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.adMobView1);
        loadAdmobBanner(frameLayout1,adLayout1);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With a span count of 1 the staggered grid lays rows out as a plain vertical list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Must run after recyclerView is found, because it sets the adapter on it.
        loadRingtones();

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayGames();
            }
        });

        findViewById(R.id.layShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu(v,RingtoneActivity.this);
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
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer!=null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping without clearing the markers would leave a pause icon on a row that no longer
        // plays; the rebind below resets every row's interrupted flag to false.
        if (mediaPlayer!=null)
        {
            mediaPlayer.stop();
        }
        if (adapter!=null)
        {
            playingId = "";
            playingPath = "";
            adapter.notifyDataSetChanged();
        }
    }

    public final void loadRingtones()
    {
        // addAll appends, so a second call would list every ringtone twice.
        ringtones.addAll(Utils.getRingtoneList());
        adapter = new RingtoneAdapter(this, ringtones);

        // The stored flag defaults to 1, so the ad-wrapped adapter is used unless the setting
        // holds another value.
        if (PrefsHelper.getInt(this,"isfbEnable",1) == 1)
        {
            FacebookNativeAdAdapter nativeAdAdapter = FacebookNativeAdAdapter.AdBuilder.create(this.getApplicationContext(), adapter).build2();
            recyclerView.setAdapter(nativeAdAdapter);
        }
        else
        {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * An inner class, so it reads and writes the activity's playing fields and its mediaPlayer
     * directly.
     */
    public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneHolder>
    {
        public Activity activity;
        /**
         * Index of the ringtone the user chose; written to the "ringtone" preference as text on
         * each row click.
         */
        public int selectedPosition;
        /**
         * Set on each play click; the completion listener uses it to clear that row's interrupted
         * flag once playback ends.
         */
        public int playingPosition;
        public ArrayList<RingData> ringtones;

        public RingtoneAdapter(Activity activity, ArrayList<RingData> ringtones)
        {
            this.activity=activity;
            this.ringtones = ringtones;
            // The preference keeps the index as a string, and its default "0" marks the first row
            // before any choice is saved.
            selectedPosition = Integer.parseInt(PreferenceStore.getString(RingtoneActivity.this.getApplicationContext(), "ringtone", "0"));
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        @Override
        public void onBindViewHolder(final RingtoneHolder holder, final int position) {

            holder.nameText.setText(ringtones.get(position).getName());
            holder.durationText.setText(ringtones.get(position).getDuration());

            // Id 1 is the row that playRingtone plays from the system default ringtone, and its
            // duration text is hidden.
            if (ringtones.get(position).getId() == 1)
            {
                holder.durationText.setVisibility(View.GONE);
            }
            else
            {
                holder.durationText.setVisibility(View.VISIBLE);
            }

            // The empty-string guard means no row matches while nothing plays. The interrupted
            // flag is set to mirror the icon, and the play click reads it: with playingId "5",
            // only the row whose id is 5 shows pause and counts as playing.
            if (!playingId.equals("") && (playingId).equals(String.valueOf(ringtones.get(position).getId())))
            {
                holder.playImage.setImageResource(R.drawable.music_player_pause);
                ringtones.get(position).setInterrupted(true);
            }
            else
            {
                holder.playImage.setImageResource(R.drawable.music_player_play);
                ringtones.get(position).setInterrupted(false);
            }

            // Only the row equal to selectedPosition shows the check mark.
            if (selectedPosition == position)
            {
                holder.checkImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.checkImage.setVisibility(View.GONE);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebind that follows hides the check on the previously chosen row.
                    selectedPosition = position;
                    PreferenceStore.putString(outerActivity().getApplicationContext(), "ringtone", position + "");
                    notifyDataSetChanged();
                }
            });

            holder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A true flag means this row is the one playing, so a click stops it.
                    // Otherwise this row starts, and any other preview ends because playRingtone
                    // resets the shared player first.
                    if (ringtones.get(position).isInterrupted())
                    {
                        outerActivity().playingId = "";
                        outerActivity().playingPath = "";
                        ringtones.get(position).setInterrupted(false);
                        stopPlayback();
                    }
                    else
                    {
                        playingPosition = position;
                        outerActivity().playingId = String.valueOf(ringtones.get(playingPosition).getId());
                        // playingPath has to be set before playRingtone runs, because that method
                        // reads it to open the asset.
                        outerActivity().playingPath = ringtones.get(position).getPath();
                        ringtones.get(position).setInterrupted(true);
                        playingIndex = position;
                        playRingtone(ringtones.get(playingIndex).getId());
                    }
                    // Rebinds all rows so the old row returns to the play icon and the new one
                    // shows pause.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RingtoneHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_ringtone, parent, false);
            RingtoneHolder vh=new RingtoneHolder(view);
            return vh;
        }

        public class RingtoneHolder extends RecyclerView.ViewHolder
        {
            public TextView nameText;
            public TextView durationText;
            public ImageView playImage;
            public ImageView proBadge;
            public ImageView checkImage;
            public LinearLayout mainLayout;

            public RingtoneHolder(View view)
            {
                super(view);
                nameText = (TextView) view.findViewById(R.id.txtName);
                durationText = (TextView) view.findViewById(R.id.txtDuration);
                playImage = (ImageView) view.findViewById(R.id.imgPlay);
                proBadge = (ImageView) view.findViewById(R.id.proBadge);
                checkImage = (ImageView) view.findViewById(R.id.imgCheck);
                mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            }
        }

        /**
         * Stops without reset; the next playRingtone resets the player itself. The caller clears
         * the playing markers.
         */
        public void stopPlayback()
        {
            if (mediaPlayer!=null)
            {
                mediaPlayer.stop();
            }

        }

        /**
         * Assets are set up and prepared on the existing player. For id 1, MediaPlayer.create
         * returns a new, already prepared player that replaces the released one in the field.
         * Later stop and reset calls then act on that new instance.
         */
        public void playRingtone(int Id)
        {
            // A missing asset or a failed prepare is printed, and the method returns before start.
            try {

                // Reset to be sure the file not played before and to prevent invalid state
                mediaPlayer.reset();

                // Example: a playingPath of "abc" opens the asset "ringtone/abc.mp3".
                if (Id != 1)
                {
                    // get the location of the actually song
                    AssetFileDescriptor afd = outerActivity().getAssets().openFd("ringtone/"+playingPath+".mp3");

                    // Load the song to the MediaPlayer
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // Close the afd imediatly after the MediaPlayer loaded the song
                    afd.close();

                    // Synchronous prepare blocks until the file is ready, which start needs.
                    mediaPlayer.prepare();
                }
                else
                {
                    // Id 1 plays the device's default ringtone
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    try
                    {
                        // Example: a ring volume of 3 out of 7 gives 3 / 7 ≈ 0.43 for both channels.
                        int valueCurrent = am.getStreamVolume(AudioManager.STREAM_RING);
                        // Scale the ring volume against the ring stream's maximum
                        double result = (double)valueCurrent / am.getStreamMaxVolume(AudioManager.STREAM_RING);
                        mediaPlayer.setVolume((float) result, (float) result);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Both branches leave a prepared player in the field, so this starts whichever
                // instance is current.
                mediaPlayer.start();

                // Attached after start, to the instance now in the field, so the player created
                // for id 1 also gets it. On completion it clears the markers and the flag of
                // playingPosition, then rebinds.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        outerActivity().playingId = "";
                        outerActivity().playingPath = "";
                        ringtones.get(playingPosition).setInterrupted(false);
                        notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private RingtoneActivity outerActivity() {
            return RingtoneActivity.this;
        }
    }

}
