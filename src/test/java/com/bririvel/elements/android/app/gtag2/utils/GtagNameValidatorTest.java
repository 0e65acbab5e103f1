package com.bririvel.elements.android.app.gtag2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bririvel.elements.android.app.gtag2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GtagNameValidatorTest {

    @Test
    public void refusesBlankAndTooLongNames() {
        final Context context = RuntimeEnvironment.getApplication();
        final String longest = new String(new char[context.getResources().getInteger(R.integer.gtagNameMaxLength)]).replace('\0', 'k');
        assertTrue(GtagNameValidator.valid(context, longest));
        assertFalse(GtagNameValidator.valid(context, longest + "1"));
        assertFalse(GtagNameValidator.valid(context, "   "));
        assertFalse(GtagNameValidator.valid(context, null));
    }
}
