/*
 * Screen for choosing a Gtag's picture, which hands all work to a SettingsPicturePresenter. The
 * presenter is created with this activity and given the tag from the intent. It reloads the stored
 * image on each resume and handles the camera, gallery and remove buttons, plus the results coming
 * back in onActivityResult. The activity itself only binds views and exposes the two image views
 * through getters.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.settings.presenter.SettingsPicturePresenter;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsPictureActivity extends AbstractSettingsActivity {

    private static final String TAG = "SettingsPictureActivity";
    /**
     * Private here, so any code starting this screen must put the tag under the same literal key.
     */
    private static final String EXTRAS_GTAG = "EXTRAS_GTAG";

    SettingsPicturePresenter presenter;
    @BindView(R.id.settings_picture) CircleImageView picture;
    @BindView(R.id.settings_picture_background) ImageView backgroundImage;
    @BindView(R.id.settings_picture_main) RelativeLayout mainLayout;
    @BindString(R.string.settings_image) String titleString;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = new SettingsPicturePresenter(this);
        // The presenter gets its tag before the layout is set, so it is ready before any button
        // can be clicked.
        presenter.gtag = getIntent().getParcelableExtra(EXTRAS_GTAG);

        setContentView(R.layout.settings_picture_activity);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        setToolbarTitle(titleString);
    }

    @Override
    public void onResume() {
        // Android calls onResume after onActivityResult, so this reload also runs when returning
        // from the camera or gallery.
        presenter.loadImageFromStorage();

        super.onResume();
    }

    @OnClick(R.id.settings_picture_makephoto)
    void onMakePhotoClick(){
        presenter.dispatchTakePictureIntent();
    }

    @OnClick(R.id.settings_picture_galery)
    void onGalleryPictureClick(){
        presenter.pickImage();
    }

    @OnClick(R.id.settings_picture_remove)
    void onRemoveClick(){
        presenter.removeImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the presenter, which decides what to do
        // with it.
        presenter.catchAndSetPhoto(requestCode, resultCode, data);
    }

    public CircleImageView getPicture() {
        return picture;
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

}
