package com.talmetix.dictsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictSDKTest {
    private static final String DICTIONARY = "com.talmetix.inkbook.inbookdictionary";

    private final Application app = RuntimeEnvironment.getApplication();

    private FrameLayout showPanel(String word) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout panel = new FrameLayout(activity);
        activity.setContentView(panel);
        new DictViewBuilder(activity).search(word).setContainer(panel).show();
        return panel;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void withoutTheDictionaryAppNoSearchIsSent() {
        assertFalse(DictSDK.init(app, true));
        showPanel("Word");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("DictSDK").stream()
                .anyMatch(log -> log.msg.equals("No dictionary application installed")));
    }

    @Test
    public void searchGoesToTheDictionaryAppAndItsAnswerFillsThePanel() {
        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = DICTIONARY;
        shadowOf(app.getPackageManager()).installPackage(dictionary);
        assertTrue(DictSDK.init(app, true));

        FrameLayout panel = showPanel("Word");
        Intent search = lastBroadcast();
        assertEquals("com.talmetix.dict_search", search.getAction());
        assertEquals(DICTIONARY, search.getPackage());
        assertEquals("word", search.getStringExtra("query"));
        assertEquals("default", search.getStringExtra("search_lang"));

        app.sendBroadcast(new Intent("com.talmetix.dict_result").putExtra("response", "ok")
                .putExtra("search_lang", "EN")
                .putExtra("primaryLangs", new String[] {"en", "pl"})
                .putExtra("secondaryLangs", new String[] {"de"})
                .putExtra("secondaryTranslations", new String[] {"Wort,Vokabel"}));
        idle();
        assertEquals(1, panel.getChildCount());
        assertEquals("Word", ((TextView) panel.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("Wort, Vokabel", ((TextView) panel.findViewById(R.id.widget_content)).getText().toString());

        // another search language: the panel asks again, with the language's code
        ((AdapterView<?>) panel.findViewById(R.id.primary_spinn)).setSelection(1);
        idle();
        assertEquals("pl", lastBroadcast().getStringExtra("search_lang"));

        // the dictionary app's update broadcast repeats the search
        int sent = shadowOf(app).getBroadcastIntents().size();
        app.sendBroadcast(new Intent("com.talmetix.need_update"));
        idle();
        assertEquals(sent + 2, shadowOf(app).getBroadcastIntents().size());
        assertEquals("com.talmetix.dict_search", lastBroadcast().getAction());
    }
}
