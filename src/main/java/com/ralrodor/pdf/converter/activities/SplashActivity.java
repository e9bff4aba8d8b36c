/*
 * Shows a splash screen while a one-second Timer counts ticks, and on each tick checks on the UI
 * thread whether to move on to MainPageActivity. With ads disabled or no network it proceeds after
 * two ticks; with ads on and a network, a loaded ad is shown as soon as it is ready, or after six
 * ticks showAdThen is asked to open the main page. The timer is cancelled on pause and replaced on
 * resume, while the tick count carries on. A launcher start into a task that already has this
 * activity below the root finishes at once.
 */
package com.ralrodor.pdf.converter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.util.Timer;
import java.util.TimerTask;

import network.NetworkUtils;

import ads.AdPaths;

public class SplashActivity extends AppCompatActivity {

    /**
     * Count of timer ticks, bumped on the timer thread and read on the UI thread; it keeps its
     * value across pause and resume.
     */
    private int ticks = 0;

    /**
     * Decides on each tick whether to leave. With schedule delay 0 and period 1000 ms, tick 2
     * arrives about 1 s in, so the ads-off and offline branches open the main page then. With an
     * ad loaded, it is shown and the timer stopped; this method does not open the main page in
     * that case.
     */
    private void checkReadyToProceed() {
        int minTicks = 2;
        if (!PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
            try {
                if (ticks < minTicks) {
                    return;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                openMainPage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }  else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (PdfAllMakerApplication.getInstance().getAdsManager().isAdLoaded()) {
                PdfAllMakerApplication.getInstance().getAdsManager().showAd();

                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Waits for the 6th tick, about 5 s, for an ad. Checks queued behind a busy main
                // thread may see a later count; the first proceeds and nulls the timer, so this
                // fires once.
                if (ticks < 6 || timer == null) {
                    return;
                }
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    PdfAllMakerApplication.getInstance().getAdsManager().showAdThen(this::openMainPage, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (ticks < minTicks) {
                    return;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                openMainPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts MainPageActivity and finishes this activity 2 s later.
     */
    private void openMainPage(){
        try {
            startActivity(new Intent(getApplicationContext(), MainPageActivity.class));
            new Handler(Looper.getMainLooper()).postDelayed(SplashActivity.this::finish, 2000);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set to null once the splash proceeds; onPause only cancels it, so a non-null timer means the
     * splash has not yet proceeded.
     */
    private Timer timer = new Timer();
    private boolean paused;

    private void onTimerTick(){
        try {
            ticks++;
            runOnUiThread(this::checkReadyToProceed);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher start that finds this activity not at the task root finishes at once, leaving
        // the existing task as it was.
        if (!isTaskRoot()) {
            try {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
                        && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AdPaths.init(getApplicationContext());

        setContentView(R.layout.activity_splash);

        // Ads are initialized and, when the manager asks for it, loaded before the timer starts
        // ticking.
        if (PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
            PdfAllMakerApplication.getInstance().getAdsManager().initializeAds();

           if (PdfAllMakerApplication.getInstance().getAdsManager().shouldLoadAd()) {
              PdfAllMakerApplication.getInstance().getAdsManager().loadAd();
           }
       }
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, 0, 1000);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            paused = true;
            // A cancelled Timer cannot schedule again, which is why onResume builds a new one.
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a pause restarts ticking; a null timer means the splash already proceeded, so no
        // new one is made.
        if (paused){
            try {
                if (timer != null) {
                    timer = new Timer();
                }
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTimerTick();
                        }
                    }, 0, 1000);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
