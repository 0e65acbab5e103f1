/*
 * Lists references read from a bundled JSON asset and opens ReferenceDetailsActivity for a tapped
 * row. onCreate loads the asset into list, builds the RecyclerView with ReferencesAdapter and adds
 * a touch listener that turns single taps into row clicks. It then shows a header with the app
 * name, version name and version code. The adapter and the click handler share list, and a row's
 * position indexes it to pick the three strings passed on as extras.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ReferenceItem;
import com.bririvel.elements.android.app.gtag2.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReferencesActivity extends AbstractSettingsActivity {

    @BindView(R.id.references_list)
    RecyclerView referencesList;

    @BindView(R.id.references_title)
    TextView title;

    @BindString(R.string.settings_references)
    String titleString;

    @BindString(R.string.app_name)
    String appName;

    /**
     * Filled by getAppData; if the package lookup fails they stay null and 0, and the header
     * prints them like that.
     */
    private String version;
    private int verCode;

    /**
     * One list shared by the adapter and the click handler, so both use the same indexing.
     */
    private List<ReferenceItem> list;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_references);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setToolbarTitle(titleString);
        // Must run before initListAdapter, which hands list to the adapter.
        loadReferencesFromFile();
        initListAdapter();
        initClickListeners();
        try {
            getAppData();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For version name 1.2 and code 12 this gives the app name followed by "1.2 (12)".
        title.setText(appName + " " + version + " (" + Integer.toString(verCode) + ")");
    }

    private void getAppData() throws PackageManager.NameNotFoundException {
        // Flags 0 asks only for the basic package information, which includes both version fields.
        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        version = packageInfo.versionName;
        verCode = packageInfo.versionCode;
    }

    private void loadReferencesFromFile() {
        String text = IOUtils.readAsset(getAssets(), "references/references.txt", true);
        // A fresh list is made before parsing, so a parse error still leaves a non-null list for
        // the adapter.
        list = new ArrayList<>();
        try {
            // Expects a JSON array of objects, each with the string keys title, lincece and
            // licenceDetails.
            JSONArray json = new JSONArray(text);
            for (int i = 0; i < json.length(); i++) {
                JSONObject reference = json.getJSONObject(i);
                String title = reference.getString("title");
                String licence = reference.getString("lincece");
                String licenceDetails = reference.getString("licenceDetails");
                list.add(new ReferenceItem(title, licence, licenceDetails));
            }
        } catch (JSONException e) {
            // getString throws on a missing key, which ends the loop, so the screen lists only the
            // entries before it.
            e.printStackTrace();
        }
    }

    private void initListAdapter() {
        ReferencesAdapter adapter = new ReferencesAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        referencesList.setLayoutManager(layoutManager);
        referencesList.setItemAnimator(new DefaultItemAnimator());
        referencesList.setAdapter(adapter);
    }

    private void initClickListeners() {
        referencesList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), (view, position) -> {
            // These extra keys are the ones ReferenceDetailsActivity reads in onCreate.
            Intent i = new Intent(getApplicationContext(), ReferenceDetailsActivity.class);
            i.putExtra("title", list.get(position).getTitle());
            i.putExtra("licence", list.get(position).getLicence());
            i.putExtra("licenceDetails", list.get(position).getLicenceDetails());
            startActivity(i);
        }));
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * Turns single taps on rows into ClickListener calls without consuming touch events, so
     * scrolling keeps working.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final ClickListener clickListener;
        private final GestureDetector gestureDetector;

        RecyclerTouchListener(Context context, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // With onSingleTapUp returning true, the detector reports true on the finger lift of a
            // tap; the empty onLongPress means a long press is not taken as a tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // If the touch lands on no row, child is null and the event is ignored.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false means the RecyclerView never hands events to onTouchEvent and keeps
            // its own scrolling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }
}
