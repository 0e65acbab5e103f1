/*
 * Sets up process-wide services when the app starts: the Realm database, a single GtagApiFacade
 * held in a static field, the default fonts and the Bluetooth-off trigger. Activities fetch the
 * facade through getGtagApiFacade, which returns null until onCreate has run.
 */
package com.bririvel.elements.android.app.gtag2;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.multidex.MultiDexApplication;

import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacadeCreator;
import com.bririvel.elements.android.app.gtag2.bluetoothoff.BluetoothOffActivityTrigger;
import com.bririvel.elements.android.app.gtag2.realm.KeeperRealmConfiguration;

import io.realm.Realm;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class GtagApplication extends MultiDexApplication {

    /**
     * Set to true by StartUpActivity when the espresso boolean resource is true, and never reset
     * in this class.
     */
    public static boolean espresso = false;
    private static GtagApiFacade gtagApiFacade;

    public static GtagApiFacade getGtagApiFacade() {
        return gtagApiFacade;
    }

    @Override
    public void onCreate() {
        // Realm.init has to run before the default configuration is set and before any Realm
        // instance is opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(KeeperRealmConfiguration.getConfiguration());

        // The facade is created and initialised before super.onCreate, ahead of any activity that
        // reads it through the static getter.
        gtagApiFacade = GtagApiFacadeCreator.newInstance(this);
        gtagApiFacade.init();

        initFonts();
        initBluetoothOffActivityTrigger();
        super.onCreate();
    }

    private void initFonts() {
        // Sets MuseoSans 300 as the default font and maps each AppCompat widget class to its
        // framework default style attribute, so the font also reaches widgets styled only by the
        // theme.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/MuseoSans_300.otf")
                .setFontAttrId(R.attr.fontPath)
                .addCustomStyle(AppCompatTextView.class, android.R.attr.textViewStyle)
                .addCustomStyle(AppCompatButton.class, android.R.attr.buttonStyle)
                .addCustomStyle(AppCompatEditText.class, android.R.attr.editTextStyle)
                .addCustomStyle(AppCompatAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle)
                .addCustomStyle(AppCompatMultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle)
                .addCustomStyle(AppCompatCheckBox.class, android.R.attr.checkboxStyle)
                .addCustomStyle(AppCompatRadioButton.class, android.R.attr.radioButtonStyle)
                .addCustomStyle(AppCompatCheckedTextView.class, android.R.attr.checkedTextViewStyle)
                .build());
    }

    private void initBluetoothOffActivityTrigger() {
        new BluetoothOffActivityTrigger(this).init();
    }
}
