/*
 * Wizard page where tapping an image rings or silences a Gtag's alarm. newInstance puts the Gtag
 * in the arguments bundle, onCreate reads it back, and the constructor takes the API facade from
 * the application. Each tap sends start or stop through the facade only while the tag is in range,
 * and isAlarmRinging records which command went last; onPause stops the alarm and resets that
 * flag. The message and click bindings are made in onCreateView and released in onDestroyView.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

public class FindKeeperFragment extends Fragment {

    //region FIELDS
    private static final String KEEPER_ATTRIBUTE = "KEEPER";
    private Unbinder unbinder;
    private GtagApiFacade facade;
    private Gtag gtag;
    /**
     * Local record of the last command sent, not read back from the device; starts false.
     */
    private boolean isAlarmRinging;
    //endregion

    @BindView(R.id.wizard_content_message)
    TextView contentMessageTextView;

    //region CONSTRUCTORS
    public static FindKeeperFragment newInstance(Gtag gtag) {
        FindKeeperFragment findKeeperFragment = new FindKeeperFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEEPER_ATTRIBUTE, gtag);
        findKeeperFragment.setArguments(args);
        return findKeeperFragment;
    }

    //endregion
    public FindKeeperFragment() {
          // Set at construction, so the facade is ready before any lifecycle callback or click.
          facade = GtagApplication.getGtagApiFacade();
    }

    //region LIFECYCLE
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects creation through newInstance; with no arguments getArguments returns null and
        // this line throws.
        gtag = args.getParcelable(KEEPER_ATTRIBUTE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_find_keeper_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.wizard_content_image)
    void onIconClicked() {
        // Out of range, the tap is ignored and the flag keeps its value.
        if(facade.isInRange(gtag)) {
            if (isAlarmRinging) {
                facade.stopAlarm(gtag);
            } else {
                facade.startAlarm(gtag);
            }
            // Flipped only after a command is sent, so the next tap sends the opposite one: false,
            // tap starts, true, tap stops.
            isAlarmRinging = !isAlarmRinging;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the alarm whenever the page pauses, so after returning the next tap starts it.
        facade.stopAlarm(gtag);
        isAlarmRinging = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentMessageTextView.setText(ToSpannable.toSpannable(getString(R.string.walkthrough_find_keeper)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    //endregion
}
