/*
 * Shows the saved picture, decoded from the path in the starting intent, with a message naming the
 * folder, and offers a share button. The intent supplies imagePath, folder, twitter_message and
 * should_show_ads. Sharing sends the file and the message to whichever app the user picks from the
 * system chooser. A banner ad is added below only when the intent asks for one.
 */
package com.norsato.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import beauty.plus.soda.beauty.camera.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norsato.android.ads.AdConfig;

import java.io.File;

/**
 * The saved picture: where it went, and a button that shares it.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Bundle extras = getIntent().getExtras();
        final String imagePath = extras.getString("imagePath");
        ((ImageView) findViewById(R.id.save_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        ((TextView) findViewById(R.id.save_folder)).setText(
                getString(R.string.save_image_lib_image_saved_message, extras.getString("folder")));
        final String message = extras.getString("twitter_message");
        findViewById(R.id.save_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                share.putExtra(Intent.EXTRA_TEXT, message);
                // When no app can take the share, starting the chooser can throw; the user then
                // gets a toast instead of a crash.
                try {
                    startActivity(Intent.createChooser(share, null));
                } catch (Exception e) {
                    Toast.makeText(SaveActivity.this, R.string.no_share_intent, Toast.LENGTH_LONG).show();
                }
            }
        });
        // A missing flag reads as false, so no ad shows unless the caller asks for one.
        if (extras.getBoolean("should_show_ads")) {
            // The view is built in code and placed in its container before its ad is requested.
            // The unit id comes from the resources through AdConfig.
            AdView adView = new AdView(this);
            adView.setAdUnitId(AdConfig.getBannerAdUnitId(this));
            adView.setAdSize(AdSize.SMART_BANNER);
            ((FrameLayout) findViewById(R.id.save_ad_container)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
