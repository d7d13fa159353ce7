package com.talmetix.biblosReader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import signin.standin.SignInServer;

/**
 * The app's start, with Robolectric as the Android host: mvn -B test -Dtest=Start [-Dbook=FILE] [-Dusers=FILE].
 * The host puts the book file on the device, starts the app, grants what it asks for, prints what
 * each screen shows and saves it under target/; with a book, it taps the book in the list and shows
 * the activity that this starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        String book = System.getProperty("book");
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        if (book != null) {
            books.mkdirs();
            Files.copy(new File(book).toPath(), new File(books, new File(book).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the account server that the biblos_api_url setting names, serving the users of -Dusers
        String users = System.getProperty("users");
        if (users != null) {
            SignInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.biblos_api_url)).getPort(), new File(users));
        }
        Host.startProviders();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] permissions = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView list = main.findViewById(R.id.foo_item_list);
        run(() -> book == null || list.getChildCount() > 0, 200);
        show(main, "main");
        if (book != null) {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            list.getChildAt(0).performClick();
            run(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("started " + next);
            if (next == null) {
                // the tap started no activity (an ACSM book is fulfilled in place): the list shows its status
                show(main, "main");
                return;
            }
            // as Android does, a content URI's type comes from its provider
            Intent typed = new Intent(next).setDataAndType(next.getData(), next.resolveType(RuntimeEnvironment.getApplication()));
            ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(typed, PackageManager.MATCH_DEFAULT_ONLY);
            if (handler == null) {
                System.out.println("no activity handles it");
                return;
            }
            Activity reader = Robolectric.buildActivity(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), next).setup().get();
            run(() -> Host.drawFrame(reader) != null && false, 20);
            show(reader, "reader");
        }
    }

    /** Lets the app's main looper and its background work run until done holds, for steps of 0.1 s at most. */
    private static void run(java.util.function.BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) break;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getName());
        print(root);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
