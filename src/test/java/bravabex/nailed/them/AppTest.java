package bravabex.nailed.them;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import network.CallingWebService;
import pojoClasses.RegLoginPojo;
import preference.Preferences;
import retrofit.ApiClient;
import retrofit.ApiInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stub server runs in-process (one per Robolectric sandbox) and the
 * app's CommonWebApi points at it; helpers wait for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final StubServer SERVER;
    private static int members;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        CallingWebService.CommonWebApi = SERVER.url();
    }

    /** Endpoints that a test made fail answer normally again. */
    @After
    public void serverAnswersAgain() {
        SERVER.failing();
    }

    static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new member registered on the server (city 1, tehsil and village of the data file). */
    static RegLoginPojo.Record member(String name) throws Exception {
        String mobile = String.valueOf(7000000000L + (++members) * 7919L + System.nanoTime() % 997);
        RegLoginPojo reply = api().getRegistration(name, mobile, "", "Male", "secret1", "Lucknow",
                "Uttar Pradesh", "India", "1", "Malihabad", "Rahimabad", "0", "0").execute().body();
        assertEquals("1", reply.getMsg());
        return reply.getRecords().get(0);
    }

    /** Stores the member as logged in, as Login does. */
    static void logIn(RegLoginPojo.Record m) {
        Preferences pref = new Preferences();
        pref.setUserDetails(m.getUId(), m.getNaileditId(), m.getFullname(), m.getMobileno(), m.getEmailid(),
                m.getCity(), m.getState(), m.getCountry(), m.getPassword(), m.getRequestAccepted(),
                RuntimeEnvironment.getApplication());
        pref.setloginStatus(true, RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The activity that the given one started last. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the list: the spinner shows and the screen's refresh listener runs. */
    static void refresh(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T only(List<T> list) {
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** The phone's media store as far as the jobs need it: each item is read and written as its file. */
    public static class Media extends ContentProvider {
        static final Map<String, File> FILES = new HashMap<>();
        /** The file of the item inserted last, as MediaStore.insertImage saves it. */
        static File last;

        /** An empty store, registered for the test that runs. */
        static void install() {
            FILES.clear();
            Robolectric.setupContentProvider(Media.class, "media");
        }

        /** Lists the file as a new picture, as a picker hands it back. */
        static Uri add(File file) {
            return put(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(FILES.size() + 1)), file);
        }

        /** What is read from or written to the item goes to its file. */
        static Uri put(Uri item, File file) {
            FILES.put(item.toString(), file);
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            resolver.registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            last = new File(getContext().getCacheDir(), "saved" + FILES.size() + ".jpg");
            return put(Uri.withAppendedPath(uri, String.valueOf(FILES.size() + 1)), last);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{FILES.get(uri.toString()).getPath()});
            return cursor;
        }

        /** The media scan that turns the camera's file:// output into a media URI. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
