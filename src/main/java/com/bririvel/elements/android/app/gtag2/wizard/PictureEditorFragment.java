/*
 * Wizard page that sets a picture for a Gtag. Tapping the camera icon launches a camera app that
 * writes into a new file in the app's external pictures folder; on success the photo is decoded,
 * rotated and cropped by ImageProcessor, written as a PNG named after the tag's address in a
 * private app folder, and that path is stored in the tag's Realm record. A result under
 * PICK_PHOTO_FOR_AVATAR follows the same route with no rotation. onResume reloads the stored image
 * from Realm into both image views, so the page shows what Realm holds. The pending photo path
 * survives recreation through the saved state.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.gtagviewer.views.CircleOverlayPictureView;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.bririvel.elements.android.app.gtag2.utils.ImageProcessor;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureEditorFragment extends Fragment {

    final String TAG = "PictureEditorFragment";
    //region FIELDS
    private static final String KEEPER_ATTRIBUTE = "KEEPER";
    private static final String PHOTO_PATH_STATE = "PHOTO_PATH";
    private Unbinder unbinder;
    /**
     * Read from the arguments in onCreate; its address() names the saved file and keys every Realm
     * lookup here.
     */
    Gtag gtag;
    /**
     * File handed to the camera; set by createImageFile and read when the camera result arrives.
     */
    private String mCurrentPhotoPath;
    //endregion

    @BindView(R.id.wizard_content_message)
    TextView contentMessageTextView;

    @BindView(R.id.add_keeper_picture_cam)
    ImageView camera;

    @BindView(R.id.circle_overlay)
    CircleOverlayPictureView circleOverlay;

    @BindView(R.id.add_keeper_picture)
    CircleImageView picture;

    @BindView(R.id.add_keeper_picture_background)
    ImageView backgroundImage;

    @BindView(R.id.dd_keeper_view_circle_contents)
    RelativeLayout circleContainer;

    /**
     * Request codes given to startActivityForResult and matched in catchAndSetPhoto to tell a
     * camera result from a picked one.
     */
    private final static int REQUEST_TAKE_PHOTO = 1;
    private static final int PICK_PHOTO_FOR_AVATAR = 2;

    //region CONSTRUCTORS
    public static PictureEditorFragment newInstance(Gtag gtag) {
        PictureEditorFragment pictureEditorFragment = new PictureEditorFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEEPER_ATTRIBUTE, gtag);
        pictureEditorFragment.setArguments(args);
        return pictureEditorFragment;
    }
    //endregion

    //region LIFECYCLE
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects creation through newInstance; without arguments this throws.
        gtag = args.getParcelable(KEEPER_ATTRIBUTE);
        // The page may be recreated while the camera app is open.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null if no photo was started; restoring then yields null again.
        outState.putString(PHOTO_PATH_STATE, mCurrentPhotoPath);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_picture_editor_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentMessageTextView.setText(ToSpannable.toSpannable(getString(R.string.addgtag_image_description)));
    }

    @Override
    public void onResume() {
        // Reloads from Realm each time the page resumes, including on return from the camera.
        loadImageFromStorage();

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches from the camera prompt to the circle overlay before a picture is handled; a
        // cancelled camera leaves the prompt for another try.
        if (resultCode == Activity.RESULT_OK) {
            camera.setVisibility(View.GONE);
            circleOverlay.setVisibility(View.VISIBLE);
        }
        // Called for every result code; catchAndSetPhoto acts only on RESULT_OK.
        catchAndSetPhoto(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    //endregion

    @OnClick(R.id.add_keeper_picture_cam)
    void startCamera() {
        // resolveActivity returns null when no app handles image capture, and the tap then does
        // nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // On IOException photoFile stays null and the check below skips the launch.
                photoFile = createImageFile();
            } catch (IOException e) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Wraps the file in a content URI under this FileProvider authority for the camera
                // to write into; getUriForFile throws IllegalArgumentException if the file lies
                // outside the provider's configured paths.
                Uri photoURI = FileProvider.getUriForFile(
                        getActivity(),
                        "com.bririvel.elements.android.app.gtag2.gtag.fileprovider"
                        , photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with REQUEST_TAKE_PHOTO.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The stamp has one-second resolution; createTempFile adds its own unique characters
        // between prefix and suffix, so two shots in one second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when storage is unavailable, and createTempFile then
        // uses the default temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept because catchAndSetPhoto decodes this path, not anything in the result intent.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    public void catchAndSetPhoto(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d(TAG, mCurrentPhotoPath);

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
                // Decodes the full file the camera wrote, in ARGB_8888.
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                int rotate = ImageProcessor.getImageRotation(mCurrentPhotoPath);

                Bitmap circleBitmap = ImageProcessor.cropToSquare(getActivity().getWindowManager().getDefaultDisplay(), bitmap, rotate);
                saveToInternalStorage(circleBitmap);
                // Called directly to reload the just-saved picture from Realm into the views.
                this.onResume();
            }
        } else if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            InputStream galleryIS;
            try {
                // Reads the picked item's URI from the result intent.
                galleryIS = getActivity().getContentResolver().openInputStream(data.getData());
                Bitmap galleryBitmap = BitmapFactory.decodeStream(new BufferedInputStream(galleryIS));
                // Picked images are cropped with rotation 0, unlike camera shots.
                Bitmap circleBitmap = ImageProcessor.cropToSquare(getActivity().getWindowManager().getDefaultDisplay(), galleryBitmap, 0);
                saveToInternalStorage(circleBitmap);
                this.onResume();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the directory path, not the file path; the file path goes to Realm through
     * saveToDatabase.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        Log.d(TAG, "picture saveToInternalStorage");

        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        // getDir creates the folder, prefixed app_, in the app's private data area when it is
        // missing.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // One file per tag address, so a new picture for the same tag replaces the old one.
        File mypath = new File(directory, gtag.address() + ".jpg");

        FileOutputStream fos = null;
        boolean isWritten = false;
        try {
            // For PNG the quality hint 96 is ignored; compress returns false when the bitmap is
            // not written, and any exception, a null bitmap included, leaves isWritten false.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            isWritten = bitmapImage.compress(Bitmap.CompressFormat.PNG, 96, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                Log.d(TAG, "picture saved");
                if (fos != null) fos.close();
                // Realm is updated only after the stream is closed, and only when the image was
                // written.
                if (isWritten) saveToDatabase(mypath.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Updates the image path only when a StoredGtag with this address already exists; no record is
     * created here.
     */
    private void saveToDatabase(String imagePath) {
        Log.d(TAG, "picture saveToDatabase");
        Log.d(TAG, imagePath + " : " + gtag.address());
        Realm defaultRealm = Realm.getDefaultInstance();

        RealmResults<StoredGtag> query = defaultRealm.where(StoredGtag.class)
                .equalTo("address", gtag.address())
                .findAll();

        if (query.size() > 0) {
            defaultRealm.executeTransaction(
                    realm -> {
                        // The size check above means findFirst finds a record here.
                        StoredGtag storedGtag = realm.where(StoredGtag.class)
                                .equalTo("address", gtag.address())
                                .findFirst();
                        storedGtag.setImage(imagePath);
                    });
        }
        // Pairs with getDefaultInstance above; each opened instance is closed before returning.
        defaultRealm.close();
    }

    /**
     * With a non-empty stored path both image views get the decoded picture; with a null or empty
     * path only the circle view is cleared; with no record nothing changes.
     */
    public void loadImageFromStorage() {
        Realm defaultRealm = Realm.getDefaultInstance();
        RealmResults<StoredGtag> query = defaultRealm.where(StoredGtag.class)
                .equalTo("address", gtag.address())
                .findAll();
        if (query.size() > 0) {
            // Only the first record is used if several share the address.
            StoredGtag storedGtag = query.first();
            if (storedGtag.getImage() != null && !storedGtag.getImage().equals("")) {
                try {
                    File f = new File(storedGtag.getImage());
                    // A missing file throws FileNotFoundException, an IOException, so the views
                    // keep their previous images.
                    FileInputStream in = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    picture.setImageBitmap(b);
                    backgroundImage.setImageBitmap(b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                picture.setImageDrawable(null);
            }
        }
        defaultRealm.close();
    }

}
