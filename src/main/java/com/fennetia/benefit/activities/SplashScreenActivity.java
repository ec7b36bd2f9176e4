/*
 * Shows the splash layout for 750 ms, then opens login with this intent's extras, such as a push
 * message, and finishes. Pressing back during the wait cancels the pending launch.
 */
package com.fennetia.benefit.activities;

import android.app.Activity;
import android.os.Handler;

import com.fennetia.benefit.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_splash_screen)
public class SplashScreenActivity extends Activity {
    private Handler handler;

    @AfterViews
    protected void init() {
        handler = new Handler();
        handler.postDelayed(openLogin, 750);
    }

    private Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            LoginActivity_.intent(SplashScreenActivity.this).extras(SplashScreenActivity.this.getIntent()).start();
            SplashScreenActivity.this.finish();
            // Blanks the message on this intent after it has been forwarded.
            SplashScreenActivity.this.getIntent().putExtra("message", "");
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacks(openLogin);
    }
}
