/*
 * Shows the bundled themes in a two-column staggered grid and saves the tapped theme's id as a
 * string under the "theme" preference. When "isfbEnable" is 1 (the default), the theme adapter is
 * wrapped in FacebookNativeAdAdapter; otherwise it is set directly. The adapter reads the saved id
 * when it is built and marks the matching card with a check image. It also updates the id on each
 * tap, so the selection holds across launches.
 */
package com.bralalin.ghost_video_call.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.ThemeData;

import java.util.ArrayList;

import unnamed.FacebookNativeAdAdapter;
import unnamed.MainActivity2;
import unnamed.PreferenceStore;
import unnamed.PrefsHelper;
import unnamed.ThemeRepository;

public class ThemeActivity extends MainActivity2 {

    public StaggeredGridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * The same list object is handed to ThemeAdapter, so both see the same entries.
     */
    public ArrayList<ThemeData> themes = new ArrayList<>();
    public ThemeActivity.ThemeAdapter adapter;

    public final void loadThemes() {
        // Appends to whatever the list already holds rather than replacing it.
        themes.addAll(ThemeRepository.getThemes());
        adapter = new ThemeActivity.ThemeAdapter(this, themes);
        
        // In both branches ThemeAdapter provides the theme items; the wrapper is built around it.
        if (PrefsHelper.getInt(ThemeActivity.this, "isfbEnable", 1) == 1) {
            FacebookNativeAdAdapter adAdapter = FacebookNativeAdAdapter.AdBuilder.create(
                    getApplicationContext(),
                    adapter
            ).build2();
            
            recyclerView.setAdapter(adAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        
        LinearLayout lay = (LinearLayout) findViewById(R.id.adLayout);
        FrameLayout frame = (FrameLayout) findViewById(R.id.adMobView);
        loadFbBanner(frame, lay);

        LinearLayout lay2 = (LinearLayout) findViewById(R.id.adLayout1);
        FrameLayout frame2 = (FrameLayout) findViewById(R.id.adMobView1);
        loadAdmobBanner(frame2, lay2);

        // Must be assigned before loadThemes, which calls setAdapter on it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns scrolling vertically; item heights may differ per column.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        
        loadThemes();
        
        findViewById(R.id.btnPlay).setOnClickListener(view -> ThemeActivity.this.openPlayGames());
        findViewById(R.id.layShare).setOnClickListener(view -> ThemeActivity.this.showOptionsMenu(view, ThemeActivity.this));
        findViewById(R.id.layBack).setOnClickListener(view -> ThemeActivity.this.onBackPressed());
    }

    /**
     * Binds ThemeData entries to cards and keeps the selected id in step with the "theme"
     * preference.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeActivity.ThemeAdapter.ThemeViewHolder> {
        public Activity activity;
        public ArrayList<ThemeData> themes;
        /**
         * Id of the theme shown as selected; compared against getId() of each item during binding.
         */
        public int selectedThemeId;

        public ThemeAdapter(Activity activity, ArrayList<ThemeData> themes) {
            this.activity = activity;
            this.themes = themes;
            // Stored as a string and parsed here; a missing value falls back to "1", and a
            // non-numeric stored value would throw NumberFormatException.
            selectedThemeId = Integer.parseInt(PreferenceStore.getString(ThemeActivity.this.getApplicationContext(), "theme", "1"));
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            ThemeViewHolder viewHolder = holder;
            viewHolder.txtTitle.setText(themes.get(position).getTitle());
            viewHolder.imageView.setImageResource(themes.get(position).getImage());
            
            // Visibility is set in both branches because recycled holders keep the state from
            // their previous item.
            if (selectedThemeId == themes.get(position).getId()) {
                viewHolder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgCheck.setVisibility(View.GONE);
            }
            
            viewHolder.mainLayout.setOnClickListener(view -> {
                // The position captured at bind time is used; the list never changes here, so it
                // still matches the tapped item.
                ThemeActivity.ThemeAdapter.this.selectedThemeId = themes.get(position).getId();
                PreferenceStore.putString(ThemeActivity.this.getApplicationContext(), "theme", "" + themes.get(position).getId());
                // Rebinds every item so the old check mark hides and the new one shows.
                ThemeActivity.ThemeAdapter.this.notifyDataSetChanged();
            });
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_theme, parent, false);
            return new ThemeViewHolder(view);
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView imgCheck;
            public RelativeLayout mainLayout;
            public ImageView proBadge;
            public TextView txtTitle;

            /**
             * Looks up each child view once, so binding needs no further findViewById calls.
             */
            public ThemeViewHolder(View view) {
                super(view);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                proBadge = (ImageView) view.findViewById(R.id.proBadge);
                imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
                mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            }
        }
    }
}
