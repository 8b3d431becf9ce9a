/*
 * Settings screen that wires five text rows to outside activities and a back image to finish. Each
 * row builds its Intent from a Constants value, and share and rate append the app's own package
 * name so the link points at this app's store entry. Every listener is attached in onCreate right
 * after its view is looked up, so each id must exist in activity_settings.
 */
package com.welvator.FutureBaby;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Share, rate, contact, privacy policy and terms, each an Intent built from Constants.
 */
public class Settings extends AppCompatActivity {

    ImageView back;
    TextView share, rate, contact, privacy, terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Draws the layout under the status bar without hiding it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        back = findViewById(R.id.backSettings);
        share = findViewById(R.id.shareSettings);
        rate = findViewById(R.id.rateSettings);
        contact = findViewById(R.id.contactSettings);
        privacy = findViewById(R.id.privacySettings);
        terms = findViewById(R.id.termsSettings);

        // Finishing returns to whichever screen started this one.
        back.setOnClickListener(view -> finish());

        share.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the store link prefix followed directly by the package name, with
            // no separator added here.
            intent.putExtra(Intent.EXTRA_TEXT, Constants.SHARE_LINK + getPackageName());
            startActivity(Intent.createChooser(intent, "Share app"));
        });

        // Falls back to the web store page when no app handles the market scheme.
        rate.setOnClickListener(view -> {
            try {
                // Only this first startActivity is guarded, so the catch runs just when no app
                // claims the market-scheme URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_TRY + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.RATE_CATCH + getPackageName())));
            }
        });

        // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
        contact.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.CONTACT_EMAIL))));

        // Both policy rows open their URL strings in whatever app views web links.
        privacy.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY))));

        terms.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_CONDITIONS))));
    }
}
