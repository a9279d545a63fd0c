/*
 * Checks how AppData picks a language tag. With no saved choice it maps the JVM's default Locale
 * to a supported tag, with English as the fallback. A language saved in the "appData" preferences
 * wins once initData has read them.
 */
package com.brirenex.kms.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    /**
     * Restored after each test, since tagFor changes the JVM-wide default locale.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static String tagFor(Locale locale) {
        Locale.setDefault(locale);
        // A fresh AppData without initData, so only the default locale decides the tag.
        return new AppData().getLanguageTag();
    }

    @Test
    public void languageTagFollowsTheDeviceLocale() {
        assertEquals("en-us", tagFor(Locale.US));
        // The script decides the tag: zh-Hant-TW gives zh-hant, and zh-CN, which names no script,
        // gives zh-hans.
        assertEquals("zh-hant", tagFor(Locale.forLanguageTag("zh-Hant-TW")));
        assertEquals("zh-hans", tagFor(Locale.forLanguageTag("zh-CN")));
        assertEquals("th-th", tagFor(new Locale("th", "TH")));
        // an unsupported language falls back to English
        assertEquals("en-us", tagFor(Locale.FRANCE));
    }

    @Test
    public void savedLanguageTagWinsOverTheLocale() {
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // commit() writes synchronously, so the saved tag is in place before initData reads it.
        activity.getSharedPreferences("appData", Context.MODE_PRIVATE).edit()
                .putString("language", "th").putString("languageTag", "th-th").commit();
        AppData data = new AppData();
        data.initData(activity);
        assertEquals("th-th", data.getLanguageTag());
        assertEquals("th", data.getLanguage());
    }
}
