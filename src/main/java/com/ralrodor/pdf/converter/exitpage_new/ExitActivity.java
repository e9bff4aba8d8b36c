/*
 * Shows an exit screen with up to six promoted-app tiles, read from a JSON file on external
 * storage, plus Rate Us and Exit buttons. RESULT_OK is set by the Exit button, and also when the
 * file is empty or no ad has an existing local image. onCreate first sets the shared AdPaths
 * locations, then reads the file and parses it into ads, and finally binds a tile only where its
 * local image file exists. saveAdsJson writes the same shape that parseAdsJson reads: a data array
 * of objects with app_name, local_url, app_link, app_icon and version.
 */
package com.ralrodor.pdf.converter.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ads.AdItem;
import ads.AdPaths;

import com.ralrodor.pdf.converter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity {

    private Animation exitAnimation;
    public static String ADS_URL = "https://promo.example/catalog.json";
    /**
     * Read in bindAdView: while true, icon sources containing "http" get the exit_progress
     * drawable instead of being passed to setImageURI.
     */
    public static boolean adsDownloaded = false;
    /**
     * Filled by parseAdsJson in file order with at most six entries. Entry i feeds tile slot i in
     * onCreate.
     */
    ArrayList<AdItem> ads = new ArrayList<AdItem>();

    /**
     * Opens appLink with an ACTION_VIEW intent and lets the system choose the handler; a null link
     * does nothing.
     */
    private void openAdLink(AdItem ad, View view) {

        if (ad.appLink != null) {
            String url = ad.appLink;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Closes without setting a result, so the caller gets the default RESULT_CANCELED, unlike the
     * Exit button.
     */
    private void onRateUsClick(View view) {
        finish();
    }

    private void onExitClick(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Builds the whole JSON text first and touches the file only if that succeeded. A
     * JSONException therefore leaves any previous file as it was.
     */
    private static void saveAdsJson(ArrayList<AdItem> ads) {
        JSONObject json = null;


        String jsonText = null;
        try {
            json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < ads.size(); index++) {
                AdItem adItem = ads.get(index);
                JSONObject adJson = new JSONObject();
                adJson.put("app_name", adItem.appName);
                String localUrl = adItem.localUrl;
                // A null localUrl is stored as an empty string because JSONObject.put removes the
                // key for a null value. parseAdsJson's getString would then throw on the missing
                // key.
                if(localUrl==null)
                    localUrl="";
                adJson.put("local_url", localUrl);
                adJson.put("app_link", adItem.appLink);
                adJson.put("app_icon", adItem.appIcon);
                adJson.put("version", adItem.version);
                jsonArray.put(index, adJson);
            }
            json.put("data", jsonArray);
            jsonText = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonText != null) {

            FileOutputStream outputStream = null;
            try {

                File file = new File(AdPaths.adsFilePath);

                // Creates missing parent directories, then replaces any old file. AdPaths.saved
                // becomes true only after the write returns without an exception.
                file.getParentFile().mkdirs();
                if(file.exists())
                    file.delete();
                file.createNewFile();

                outputStream = new FileOutputStream(file); // overwrites old data
                outputStream.write(jsonText.getBytes());
                AdPaths.saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The icon source is the local copy when localUrl is non-empty, otherwise the remote appIcon.
     */
    private void bindAdView(AdViewHolder holder, AdItem adItem) {
        holder.title.setText(adItem.appName);
        holder.icon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.exit_loading));
        String imgUrl;
        if (adItem.localUrl == null || adItem.localUrl.length() == 0) {
            imgUrl = adItem.appIcon;
        } else
            imgUrl = adItem.localUrl;

        // For example, an appIcon URL starting with https while adsDownloaded is true shows
        // exit_progress. A local path such as a file under the ads folder goes to setImageURI.
        if (imgUrl.contains("http") && adsDownloaded) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.exit_progress));
        } else {
            holder.icon.setImageURI(Uri.parse(imgUrl));
        }
        holder.icon.setOnClickListener(v -> openAdLink(adItem, v));
        // Every bound tile plays the shared exitAnimation, whose duration onCreate sets to 1700
        // ms.
        holder.icon.startAnimation(exitAnimation);
    }

    /**
     * Joins the file's lines without separators, which does not change the meaning of JSON.
     * Returns an empty string when the file is missing, and also on a read error because partial
     * text is cleared. Callers treat an empty string as having no ads.
     */
    public static String readAdsJson() {
        File file = new File(AdPaths.adsFilePath);
        StringBuilder sb = new StringBuilder();
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));

                String data = null;
                while ((data = br.readLine()) != null) {
                    sb.append(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (sb.length() > 0)
                    sb.delete(0, sb.length());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Appends to ads rather than replacing it. A missing key or wrong type in an entry throws
     * JSONException, which ends parsing at that entry while keeping the ones already added.
     * Entries from index 6 on are skipped.
     */
    private void parseAdsJson(String content) {

        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject != JSONObject.NULL) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject adJson = jsonArray.getJSONObject(index);
                        if (adJson != JSONObject.NULL && index < 6) {
                            AdItem adItem = new AdItem();
                            adItem.appLink = adJson.getString("app_link");
                            adItem.appName = adJson.getString("app_name");
                            adItem.localUrl = adJson.getString("local_url");
                            adItem.appIcon = adJson.getString("app_icon");
                            // shortLink is appLink without its first 20 characters, so a
                            // 25-character link keeps its last 5. Math.min keeps substring in
                            // range and gives an empty string for links of 20 characters or fewer.
                            adItem.shortLink = adItem.appLink.substring(Math.min(20, adItem.appLink.length()));
                            adItem.version = adJson.getInt("version");
                            ads.add(adItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the file write on a new plain thread so the I/O stays off the caller's thread. The list
     * is read from that thread, so callers should leave it unchanged meanwhile.
     */
    public static void saveAdsInBackground(ArrayList<AdItem> ads){
        new Thread(()-> saveAdsJson(ads)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exit_net);

            // From API 30 (VERSION_CODES.R) the app-specific external files directory is used;
            // older versions use the external storage root. Both values go into static AdPaths
            // fields, which readAdsJson and saveAdsJson depend on being set.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                AdPaths.adsFilePath=getExternalFilesDir(null).getAbsolutePath()+"/.ExampleStudio/ads/ads.json";
                AdPaths.closePrefix=getExternalFilesDir(null).getAbsolutePath()+"/.ExampleStudio/ads/close_";
            }
            else {
                AdPaths.adsFilePath = Environment.getExternalStorageDirectory() + "/.ExampleStudio/ads/ads.json";
                AdPaths.closePrefix = Environment.getExternalStorageDirectory() + "/.ExampleStudio/ads/close_";
            }

            // Load the animation like this
            exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
            exitAnimation.setDuration(1700);

            String adsJson = readAdsJson();

            // An empty result means no file or a read error, and the activity finishes with
            // RESULT_OK.
            if (adsJson.length() > 0)
                this.parseAdsJson(adsJson);
            else {
                this.setResult(Activity.RESULT_OK);
                finish();
            }

            Button rate_us = findViewById(R.id.rate_us);
            Button exit = findViewById(R.id.exit);
            rate_us.setOnClickListener(v -> onRateUsClick(v));
            exit.setOnClickListener(v -> onExitClick(v));

            int adViews[] = new int[]{
                    R.id.app_image_1,
                    R.id.app_image_2,
                    R.id.app_image_3,
                    R.id.app_image_4,
                    R.id.app_image_5,
                    R.id.app_image_6,
            };

            int titleViews[] = new int[]{
                    R.id.app_title_1,
                    R.id.app_title_2,
                    R.id.app_title_3,
                    R.id.app_title_4,
                    R.id.app_title_5,
                    R.id.app_title_6,
            };
            // Finishes with RESULT_OK unless at least one parsed ad has an existing local image
            // file. For example, three ads whose localUrl is empty all fail File.exists, so the
            // screen closes.
            boolean imageExist=false;
            for(AdItem item:ads){
                File file=new File(item.localUrl);
                if(file.exists()){
                    imageExist=true;
                }
            }
            if(!imageExist){
                setResult(Activity.RESULT_OK);
                finish();
            }


                // Walks all six tile slots. With fewer than six ads, ads.get throws for the
                // remaining slots; the per-slot catch logs it, and those tiles stay as the layout
                // defines them.
                for (int index = 0; index < adViews.length; index++) {
                    try {
                        AdViewHolder holder = new AdViewHolder();
                        holder.icon = findViewById(adViews[index]);
                        holder.title = findViewById(titleViews[index]);

                        AdItem adItem = ads.get(index);
                        File file=new File(adItem.localUrl);
                        // A tile whose local image file is missing stays unbound, so only ads with
                        // a stored image get an icon, title and click handler.
                        if(file.exists()){
                            bindAdView(holder, adItem);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs the icon and title views of one tile slot; onCreate builds a new one for each slot.
     */
    private static class AdViewHolder {
        ImageView icon;
        TextView title;
    }
}
