package com.evrara.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /** Values one screen writes and another reads back under another name. */
    @Test
    public void valuesAreReadBackUnderTheNamesOtherScreensUse() {
        AppPreferences writer = new AppPreferences(RuntimeEnvironment.getApplication());
        // The concern FAQ screen stores the picked category; the raise-concern screen reads it as reason.
        writer.setConcernCategoryId("7");
        writer.setConcernSubCategoryId("71");
        // The content screen saves the picked subject; the chapter list reads it as sub-subject.
        writer.saveSubjectName("Algebra");
        // The referral code is kept under RegistrationParams' key.
        writer.setKeyedValue("REF42");

        AppPreferences reader = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals("7", reader.getReason());
        assertEquals("71", reader.getSubReason());
        assertEquals("Algebra", reader.getSubSubjectName());
        assertEquals("REF42", reader.getKeyedValue());
    }
}
