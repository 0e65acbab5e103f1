/*
 * Lets the user give a gtag a picture, taken with the camera or picked from an image source. The
 * picture is cropped to a square and stored as a JPEG named after the gtag's address in an
 * app-private directory, and that file path is recorded on the matching StoredGtag in Realm. The
 * activity starts the camera or picker through this presenter and must pass its activity results
 * to catchAndSetPhoto, which decodes, saves and refreshes. The public gtag field has to be set
 * before saving, loading or removing, since each builds its file name or Realm query from
 * gtag.address().
 */
package com.bririvel.elements.android.app.gtag2.settings.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.bririvel.elements.android.app.gtag2.settings.SettingsPictureActivity;
import com.bririvel.elements.android.app.gtag2.utils.ImageProcessor;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsPicturePresenter {

    private static final String TAG = SettingsPicturePresenter.class.getSimpleName();

    private SettingsPictureActivity view;
    public Gtag gtag;
    /**
     * Path of the file the camera was told to write into. It is set by createImageFile and read
     * when the camera result arrives, so it holds only the last launch's file.
     */
    private String mCurrentPhotoPath;
    /**
     * Request codes that let catchAndSetPhoto tell the camera result apart from the picker result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int PICK_PHOTO_FOR_AVATAR = 2;

    public SettingsPicturePresenter(SettingsPictureActivity view) {
        this.view = view;

    }


    private File createImageFile() throws IOException {
        // createTempFile inserts a unique number after the prefix, so names look like "JPEG_" +
        // timestamp + "_" + digits + ".jpg", and two photos in the same second still get distinct
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = view.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remembered for decoding once the camera returns
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Start the camera by dispatching a camera intent.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(view.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app receives a content URI rather than a file path. This authority
                // must match the one declared for the FileProvider in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(view,
                        "com.bririvel.elements.android.app.gtag2.gtag.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                view.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Start the image picker by dispatching a pick intent.
     */
    public void pickImage(){
        // The chosen image comes back as a content URI in the result intent's data, which
        // catchAndSetPhoto opens.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        view.startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
    }

    /**
     * Process results from activities
     * @param requestCode Request code for result
     * @param resultCode States the result is ok
     * @param data Result data
     */
    public void catchAndSetPhoto(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                Log.d(TAG, mCurrentPhotoPath);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The photo is decoded from the file the camera wrote rather than from the result
                // intent, because with EXTRA_OUTPUT set the returned data may carry no image.
                Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                // The camera photo's rotation is read from its file and passed to cropToSquare,
                // while a picked image is cropped with rotation 0.
                int rotation = ImageProcessor.getImageRotation(mCurrentPhotoPath);

                saveToInternalStorage(ImageProcessor.cropToSquare(view.getWindowManager().getDefaultDisplay(), bmp, rotation));

                view.onResume();
            }
        }else if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            try {
                // openInputStream throws FileNotFoundException, which is an IOException, when the
                // URI cannot be opened; it is caught below and nothing is saved.
                InputStream inputStream =  view.getContentResolver().openInputStream(data.getData());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
                saveToInternalStorage(ImageProcessor.cropToSquare(view.getWindowManager().getDefaultDisplay(), bmp, 0));
                view.onResume();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Load picture from internal storage if stored
     */
    public void loadImageFromStorage() {

        Realm realm = Realm.getDefaultInstance();
        RealmResults<StoredGtag> storedGtag = realm.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
        // When no StoredGtag matches this address, the views are left unchanged.
        if(storedGtag.size() > 0) {
            StoredGtag record = storedGtag.first();
            // A null or empty path, as left by removeImage, clears the main picture, while the
            // background image keeps what it showed.
            if(record.getImage() != null && !record.getImage().equals("")) {
                try {
                    File f = new File(record.getImage());
                    FileInputStream in = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    view.getPicture().setImageBitmap(b);
                    view.getBackgroundImage().setImageBitmap(b);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }else{
                view.getPicture().setImageDrawable(null);
            }

        }
        realm.close();
    }

    /**
     * Save photo to internal storage
     * @param bitmapImage bitmap to save
     * @return path of image
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        Log.d(TAG,  "picture saveToInternalStorage");
        ContextWrapper cw = new ContextWrapper(view.getApplicationContext());
        // App-private directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // There is one file per gtag address, so saving a new picture overwrites that gtag's
        // previous one.
        File mypath=new File(directory, gtag.address() + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 96, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // fos stays null when the file could not be opened, and then nothing was saved.
                if (fos != null) {
                    Log.d(TAG, "picture saved");
                    fos.close();
                    // The path reaches Realm only after the stream closes without error. If close
                    // throws, the file may exist on disk but the record keeps its old path.
                    saveToDatabase(mypath.getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    /**
     * Save path of picture to Realm
     *
     * @param path Path of picture in bitmap
     */
    private void saveToDatabase(String path) {
        Log.d(TAG, "picture saveToDatabase");
        Log.d(TAG, path + " : " + gtag.address());
        Realm realm = Realm.getDefaultInstance();
        RealmResults<StoredGtag> storedGtag = realm.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
        // Only an existing StoredGtag is updated; no record is created when none matches the
        // address.
        if(storedGtag.size() > 0) {
            // Realm objects can change only inside a write transaction, so the record is fetched
            // again through the transaction's Realm r. executeTransaction runs the lambda on this
            // thread and commits it.
            realm.executeTransaction(r -> {
                StoredGtag gtagStored = r.where(StoredGtag.class).equalTo("address", gtag.address()).findFirst();
                gtagStored.setImage(path);
            });
        }
        realm.close();

    }

    /**
     * Removes Image from the Gtag
     */
    public void removeImage() {
        Log.d(TAG, "picture remove form database");
        Realm realm = Realm.getDefaultInstance();
        RealmResults<StoredGtag> storedGtag = realm.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
        if(storedGtag.size() > 0) {
            realm.executeTransaction(r -> {
                StoredGtag gtagStored = r.where(StoredGtag.class).equalTo("address", gtag.address()).findFirst();
                // A null path makes loadImageFromStorage clear the picture the next time it runs.
                gtagStored.setImage(null);
            });
        }
        realm.close();
        view.finish();
    }
}
