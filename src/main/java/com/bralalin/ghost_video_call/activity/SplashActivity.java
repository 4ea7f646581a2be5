/*
 * Fetches a remote JSON config at launch, saves its ad settings and video counts, and then either
 * shows an update dialog or moves on to StartActivity. onCreate starts ConfigTask only when the
 * network check passes. doInBackground parses the response, saves what it reads, and fills the
 * prompt and version fields. onPostExecute, on the main thread, compares the installed version
 * name with the remote one. If parsing throws, the fields not yet set stay empty or fail to parse,
 * and the app goes to StartActivity.
 */
package com.bralalin.ghost_video_call.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.bralalin.ghost_video_call.R;
import com.bralalin.ghost_video_call.model.AdModel;
import com.bralalin.ghost_video_call.model.VideoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import unnamed.MainActivity2;
import unnamed.PreferenceStore;
import unnamed.PrefsHelper;
import unnamed.ServiceHandler;

public class SplashActivity extends MainActivity2
{
    /**
     * Filled by ConfigTask from the response and read by showUpdateDialog.
     */
    public String packageName = "";
    public String updateTitle = "";
    public String updateMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When the check returns false, no config is fetched and this screen moves on no further.
        if (checkNetworkAndAlert(this,true))
            new ConfigTask().execute();
    }

    public class ConfigTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Remote version text; it stays "" unless the "version" key was read, and onPostExecute
         * skips the comparison in that case.
         */
        public String versionCode = "";
        public String versionName = "";

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params)
        {
            try
            {
                ArrayList<VideoData> videodata = new ArrayList<VideoData>();

                String jsonStr = "";
                ServiceHandler sh = new ServiceHandler();
                jsonStr = sh.fetchJson(ServiceHandler.configUrl);
                JSONObject jsonObj;

                jsonObj = new JSONObject(jsonStr);

                // The "data" object is mapped to AdModel with Gson and saved only when the mapping
                // is non-null.
                JSONObject dataobj = jsonObj.getJSONObject("data");
                Gson converter = new Gson();
                AdModel adBean = converter.fromJson(dataobj.toString(), AdModel.class);
                if (adBean!=null)
                {
                    PrefsHelper.saveAdModel(getApplicationContext(),adBean);
                }

                // Each entry needs integer "id" and "count" keys; a missing key throws and skips
                // every step after it, including the version fields.
                JSONArray videoArray = jsonObj.getJSONArray("video");
                for (int i = 0; i < videoArray.length(); i++)
                {
                    JSONObject obj = videoArray.getJSONObject(i);

                    VideoData numberModel = new VideoData();
                    numberModel.setId(obj.getInt("id"));
                    numberModel.setCount(obj.getInt("count"));

                    videodata.add(numberModel);
                }

                PreferenceStore.saveVideoData(getApplicationContext(),videodata);

                // getString throws when a key is absent, so all four keys must be present for the
                // update check to run.
                updateMessage = jsonObj.getString("msg");
                updateTitle = jsonObj.getString("title");
                packageName = jsonObj.getString("package");
                versionCode = jsonObj.getString("version");

                // The installed version name, split into dotted parts for the comparison in
                // onPostExecute.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return e.getMessage();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result)
        {
            try
            {
                if (!versionCode.equals(""))
                {
                    // The dotted parts are compared as integers from the left, a missing part
                    // counting as 0. Example: "1.10" is older than "2.0" and newer than "1.9", so
                    // only "2.0" prompts an update. A non-numeric part throws, and the catch opens
                    // StartActivity.
                    String[] installed = versionName.split("\\."), remote = versionCode.split("\\.");
                    // Stays 0 while parts match. The loop ends at the first differing part, and
                    // order becomes negative when the installed part is smaller.
                    int order = 0;
                    for (int i = 0; order == 0 && i < Math.max(installed.length, remote.length); i++)
                        order = Integer.compare(i < installed.length ? Integer.parseInt(installed[i]) : 0,
                                i < remote.length ? Integer.parseInt(remote[i]) : 0);

                    // Only a strictly older install prompts; equal or newer versions go on.
                    if (order < 0)
                    {
                        promptUpdate(SplashActivity.this);
                    }
                    else
                    {
                        proceedToStart(SplashActivity.this);
                    }
                }
                else
                {
                    proceedToStart(SplashActivity.this);
                }
            }
            catch (Exception e)
            {
                proceedToStart(SplashActivity.this);
            }

            super.onPostExecute(result);
        }

    }

    public static void promptUpdate(SplashActivity context)
    {
        context.showUpdateDialog();
    }

    public static void proceedToStart(SplashActivity context)
    {
        context.openStartActivity();
    }

    /**
     * The dialog can't be dismissed without a choice, and both buttons finish the splash, so
     * neither of them reaches StartActivity.
     */
    public final void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(updateTitle);
        builder.setCancelable(false);
        builder.setMessage(updateMessage);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore(getApplicationContext(),packageName);
                finish();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public final void openStartActivity()
    {
        // finish removes the splash from the back stack, so back from StartActivity does not
        // return to it.
        startActivity(new Intent(getApplicationContext(), StartActivity.class));
        finish();
    }
}
