/*
 * Shows the imprint page in a WebView and picks German or English from the default locale. It
 * first fetches the web page with OkHttp off the main thread, and a successful body is saved to
 * the default shared preferences and displayed. A network failure, an unsuccessful status or an
 * error while reading the body falls back to the last saved page for that language, or to the
 * bundled asset if nothing was saved. Every WebView call is posted to the view, so it runs on the
 * main thread.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LegalNoticeActivity extends AbstractSettingsActivity {
    public static final String TAG = "LegalNoticeActivity";

    /**
     * There is one preference key per language, so a saved German page is never shown to an
     * English locale.
     */
    private static final String IMPRINT_DE_KEY = "imprintDeKey";
    private static final String IMPRINT_EN_KEY = "imprintEnKey";

    private static final String IMPRINT_WEB_EN_URL =
            "https://update1.imprint-host.example/firmware/keeper/en_imprint.html";
    private static final String IMPRINT_WEB_DE_URL =
            "https://update1.imprint-host.example/firmware/keeper/de_imprint.html";
    private static final String IMPRINT_LOCAL_DE_URL = "file:///android_asset/legal_notice/de_imprint.html";
    private static final String IMPRINT_LOCAL_EN_URL = "file:///android_asset/legal_notice/en_imprint.html";

    @BindView(R.id.content)
    WebView legalNotice;

    @BindString(R.string.settings_imprint)
    String titleString;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base onCreate binds views from it.
        setContentView(R.layout.activity_legal_notice);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setToolbarTitle(titleString);
        // Starts an asynchronous fetch; the WebView stays empty until one of the callbacks loads a
        // page.
        setupWebView(getWebImprint());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {

        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks arrive off the
        // main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString() + " for url: " + call.request().url());
                // Covers connection errors, timeouts and cancellation, where no response was
                // received.
                loadLocalImprint();
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (response.isSuccessful()) {
                    try {
                        Log.d(TAG, "Load web page");
                        if (response.body() != null) {
                            // The body can only be read once. It is read here, off the main thread.
                            String page = response.body().string();
                            // WebView must be used on the main thread, so storing and loading are
                            // posted to it together.
                            legalNotice.post(() -> {
                                store(page);
                                legalNotice.loadData(page, "text/html; charset=utf-8", "UTF-8");
                            });
                        }
                    } catch (Exception e) {
                        // Reached when reading the body throws, for example an IOException in
                        // mid-stream.
                        loadLocalImprint();
                    }
                } else {
                    Log.e(TAG, "Error");
                    // The body of an unsuccessful response is never read, so closing it releases
                    // the connection.
                    response.close();
                    loadLocalImprint();
                }
            }
        });

    }

    private Boolean isDeLanguage() {
        // Compares only the language code, so de-DE and de-AT both get the German pages.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("de");
    }

    private String getWebImprint() {
        return isDeLanguage() ? IMPRINT_WEB_DE_URL : IMPRINT_WEB_EN_URL;
    }

    // Falls back to the last stored page, or to the bundled asset if nothing was stored
    private void loadLocalImprint() {
        legalNotice.post(() -> {
            // The saved page is checked on each fallback, so a later successful fetch replaces
            // what the next failure shows.
            if (isStored()) {
                Log.d(TAG, "Load memory stored page");
                legalNotice.loadData(getStored(), "text/html; charset=utf-8", "UTF-8");
            } else {
                Log.d(TAG, "Load local page");
                legalNotice.loadUrl(getLocal());
            }
        });
    }

    private boolean isStored() {
        // contains tests only for presence, so an empty saved page still counts as stored.
        return PreferenceManager.getDefaultSharedPreferences(this).contains(isDeLanguage() ? IMPRINT_DE_KEY : IMPRINT_EN_KEY);
    }

    private String getStored() {
        // Called only after isStored has found the key, so the empty default is only a guard.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(isDeLanguage() ? IMPRINT_DE_KEY : IMPRINT_EN_KEY, "");
    }

    private void store(String page) {
        Log.d(TAG, "Store page: " + page);
        // apply writes to disk in the background, while the in-memory preferences show the new
        // page at once.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(isDeLanguage() ? IMPRINT_DE_KEY : IMPRINT_EN_KEY, page).apply();
    }

    private String getLocal() {
        return isDeLanguage() ? IMPRINT_LOCAL_DE_URL : IMPRINT_LOCAL_EN_URL;
    }

}
