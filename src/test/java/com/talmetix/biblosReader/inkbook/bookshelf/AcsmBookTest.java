package com.talmetix.biblosReader.inkbook.bookshelf;

import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.idle;
import static com.talmetix.biblosReader.inkbook.bookshelf.Bookshelf.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper;
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.TestBooks;
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;
import com.talmetix.biblosReader.inkbook.bookshelf.utils.SuspendFulFillKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AcsmBookTest {
    @Test
    public void tappingAnAcsmBookPausesItUntilAnAccountIsActivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File acsm = TestBooks.acsm(new File(Environment.getExternalStorageDirectory(), "Books/loan.acsm"), null);
        MainActivity activity = Bookshelf.start(acsm);
        assertEquals(asList("A Sample Book"), titles(activity, asList("A Sample Book")));
        RecyclerView list = activity.findViewById(R.id.foo_item_list);
        list.getChildAt(0).performClick();

        // the DRM stand-in has no activation: the row waits for an account, the list and a notification say so
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        TextView status = list.getChildAt(0).findViewById(R.id.type);
        for (int i = 0; i < 100 && !status.getText().toString().equals(app.getString(R.string.bookshelf_fulfillment_status_paused)); i++) {
            idle();
            titles(activity);
            status = list.getChildAt(0).findViewById(R.id.type);
        }
        assertEquals(app.getString(R.string.bookshelf_fulfillment_status_paused), status.getText().toString());
        assertEquals("Download of A Sample Book paused: waiting for an activated account",
                shadowOf(notifications.getAllNotifications().get(notifications.size() - 1)).getContentText().toString());
        // the DRM service's own fulfilment path stops at the same place
        assertEquals(app.getString(R.string.reason_waitng_for_account), SuspendFulFillKt.fulfill(acsm, app).getMessage());

        // opening it sends the user to the startup wizard's account page
        ComponentName wizard = new ComponentName("com.talmetix.startupwizard", "com.talmetix.startupwizard.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wizard);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wizard, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        new BookOpenHelper(app).open(BookStoreHelper.getBook(app.getContentResolver(), acsm.getPath()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(wizard, started.getComponent());
        assertEquals(5, started.getIntExtra("path", 0));
    }
}
