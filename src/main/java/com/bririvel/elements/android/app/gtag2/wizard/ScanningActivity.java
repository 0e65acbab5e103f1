package com.bririvel.elements.android.app.gtag2.wizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.utils.GtagNameValidator;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Adds a gtag. A BLE scan lists the supported gtags nearby that are not stored yet; the one the
 * user picks goes through the wizard pages: {@link NameEditorFragment} (the gtag is stored with
 * the name once it is valid), {@link PictureEditorFragment}, {@link FindKeeperFragment} and
 * {@link FindMobileFragment}, after which the activity finishes.
 */
public class ScanningActivity extends AppCompatActivity {

    private static final String TAG = ScanningActivity.class.getSimpleName();
    private static final String STATE_GTAG = "GTAG";

    /**
     * Minimum RSSI in dBm for a scan result to be offered, so only gtags close to the phone are
     * listed.
     */
    private static final int SCAN_SENSITIVITY = -80;
    /**
     * Length of the whole search in seconds.
     */
    private static final long SCAN_PERIOD = 20;

    private GtagApiFacade apiFacade;
    private Subscription scanSubscription = Subscriptions.empty();
    private ArrayAdapter<Gtag> foundGtagsAdapter;

    /**
     * The gtag picked from the list; from the name page on, the stored one with its name.
     */
    private Gtag gtag;

    private View listSection;
    private TextView statusText;
    private View progressBar;
    private Button rescanButton;
    private View wizardSection;
    private Button nextButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiFacade = GtagApplication.getGtagApiFacade();
        setContentView(R.layout.activity_scanning);

        listSection = findViewById(R.id.scanning_list_section);
        statusText = findViewById(R.id.scanning_status);
        progressBar = findViewById(R.id.scanning_progress);
        rescanButton = findViewById(R.id.scanning_rescan);
        wizardSection = findViewById(R.id.scanning_wizard_section);
        nextButton = findViewById(R.id.scanning_wizard_next);
        ListView foundGtagsList = findViewById(R.id.scanning_list);

        foundGtagsAdapter = new ArrayAdapter<Gtag>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                Gtag item = getItem(position);
                itemView.setText(item.getType() + "\n" + item.address());
                return itemView;
            }
        };
        foundGtagsList.setAdapter(foundGtagsAdapter);
        foundGtagsList.setOnItemClickListener((parent, view, position, id) ->
                onGtagChosen(foundGtagsAdapter.getItem(position)));

        rescanButton.setOnClickListener(v -> startScan());
        nextButton.setOnClickListener(v -> onNextClicked());

        // After a recreation the wizard page is restored by the fragment manager, so only the
        // gtag and the views around it need to follow.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_GTAG)) {
            gtag = savedInstanceState.getParcelable(STATE_GTAG);
            showWizardSection();
            updateNextButton(getSupportFragmentManager().findFragmentById(R.id.scanning_wizard_container));
        } else {
            startScan();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gtag != null) {
            outState.putParcelable(STATE_GTAG, gtag);
        }
    }

    @Override
    protected void onDestroy() {
        scanSubscription.unsubscribe();
        super.onDestroy();
    }

    // Scanning

    private void startScan() {
        scanSubscription.unsubscribe();
        foundGtagsAdapter.clear();
        statusText.setText(R.string.scanning_in_progress);
        progressBar.setVisibility(View.VISIBLE);
        rescanButton.setVisibility(View.GONE);

        // The facade emits the same gtag again on every scan window, and stored gtags are found
        // too; each new gtag is listed once.
        scanSubscription = apiFacade.scan(SCAN_SENSITIVITY, SCAN_PERIOD, TimeUnit.SECONDS)
                .distinct()
                .filter(found -> apiFacade.getGtag(found) == null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> foundGtagsAdapter.add(found),
                        throwable -> {
                            Log.w(TAG, "scan failed", throwable);
                            onScanFinished();
                        },
                        this::onScanFinished);
    }

    private void onScanFinished() {
        progressBar.setVisibility(View.GONE);
        rescanButton.setVisibility(View.VISIBLE);
        statusText.setText(foundGtagsAdapter.isEmpty() ?
                R.string.scanning_nothing_found :
                R.string.scanning_choose);
    }

    private void onGtagChosen(Gtag chosen) {
        scanSubscription.unsubscribe();
        gtag = chosen;
        showWizardSection();
        showWizardPage(NameEditorFragment.newInstance());
    }

    // Wizard

    private void showWizardSection() {
        listSection.setVisibility(View.GONE);
        wizardSection.setVisibility(View.VISIBLE);
    }

    private void showWizardPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scanning_wizard_container, page)
                .commitNow();
        updateNextButton(page);
    }

    private void updateNextButton(Fragment page) {
        nextButton.setText(page instanceof FindMobileFragment ?
                R.string.scanning_finish :
                R.string.scanning_next);
    }

    private void onNextClicked() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.scanning_wizard_container);
        if (page instanceof NameEditorFragment) {
            String name = ((NameEditorFragment) page).getEditorValue();
            if (!GtagNameValidator.valid(this, name)) {
                Toast.makeText(this,
                        getString(R.string.scanning_name_invalid, getResources().getInteger(R.integer.gtagNameMaxLength)),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Stored before the picture page, which keeps the picture on the stored record.
            gtag = gtag.createBuilder().withName(name).build();
            apiFacade.putGtag(gtag);
            showWizardPage(PictureEditorFragment.newInstance(gtag));
        } else if (page instanceof PictureEditorFragment) {
            showWizardPage(FindKeeperFragment.newInstance(gtag));
        } else if (page instanceof FindKeeperFragment) {
            showWizardPage(FindMobileFragment.newInstance());
        } else if (page instanceof FindMobileFragment) {
            finish();
        }
    }
}
