/*
 * Tests TypefaceLoader against an in-process font provider registered under its own package and
 * signed with CERTIFICATE, so each failure the loader can report can be set up on purpose.
 * loadTypeface is checked for success, for caching by its first argument and for the code of each
 * failure; loadTypefaceAsync for sharing one provider query between callers with the same key and
 * delivering on each handler's thread. FontProvider keeps its state in static fields, which tests
 * set to steer its answers and read to count its queries; installTheProvider resets them before
 * each test.
 */
package font.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import graphics.TypefaceHelper;
import host.AppHost;
import resources.FontResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TypefaceLoaderTest {
    private static final String AUTHORITY = "font.loader.test.provider";
    private static final String PACKAGE = "font.loader.test";
    /**
     * The signature the provider's package is installed with; a query must list the same bytes to
     * match, which {9} in the failure test does not.
     */
    private static final byte[] CERTIFICATE = {4, 2};
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A font provider serving one family: the query "sample" lists the sample font with
     * FontProvider.resultCode, "missing" lists a font whose file is gone, any other query nothing.
     */
    public static final class FontProvider extends ContentProvider {
        /**
         * Counted per query call, to show that the cache and the shared async load each reach the
         * provider only once.
         */
        static int queries;
        /**
         * Sent in every row's RESULT_CODE column.
         */
        static int resultCode;
        static File fontFile;
        /**
         * A latch at zero lets queries pass at once; a test swaps in a latch of one to hold the
         * query until it counts down. The wait gives up after 10 s and the query then goes on.
         */
        static CountDownLatch gate = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Counted before the gate, so a held query already counts.
            queries++;
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
            // args[0] carries the family passed to FontQuery, as the tests' "sample", "missing"
            // and "unknown" show.
            if (args[0].equals("sample") || args[0].equals("missing")) {
                // Row values: id 1 for sample and 2 for missing, TTC index 0, weight 400, italic
                // 1. Since openFile serves only id 1, the missing font's row points at no file.
                cursor.addRow(new Object[]{args[0].equals("sample") ? 1 : 2, 0, 400, 1, resultCode});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is the URI's last segment; anything but 1 throws, which the failure test sees
            // as -3.
            if (!uri.getLastPathSegment().equals("1")) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(fontFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * ContentProvider requires these operations; the tests use none of them and they answer
         * with null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs the provider's package, signed with CERTIFICATE, with the sample font file. */
    @Before
    public void installTheProvider() throws Exception {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontProvider.class.getName();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.signatures = new Signature[]{new Signature(CERTIFICATE)};
        packageInfo.providers = new ProviderInfo[]{provider};
        // Installs PACKAGE with CERTIFICATE as its signature and the provider in its provider
        // list.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // Creates an instance and attaches it under this provider info, so content queries to
        // AUTHORITY reach it.
        Robolectric.buildContentProvider(FontProvider.class).create(provider);

        // A fresh temp file for each test, filled from the sample-mono.ttf test resource.
        FontProvider.fontFile = File.createTempFile("sample", ".ttf");
        try (InputStream font = getClass().getResourceAsStream("sample-mono.ttf")) {
            Files.copy(font, FontProvider.fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The static fields outlive a test, so each is set back: no queries, result 0 and an open
        // gate.
        FontProvider.queries = 0;
        FontProvider.resultCode = 0;
        FontProvider.gate = new CountDownLatch(0);
    }

    private static FontQuery query(String authority, byte[] certificate, String family) {
        // One certificate set holding the one certificate.
        return new FontQuery(authority, PACKAGE, family, List.of(List.of(certificate)));
    }

    @Test
    public void aLoadMakesTheTypefaceFromTheProvidersFontAndTheKeyIsCached() {
        TypefaceLoader.TypefaceResult loaded = TypefaceLoader.loadTypeface("sample", context, query(AUTHORITY, CERTIFICATE, "sample"), Typeface.NORMAL);
        assertEquals(0, loaded.resultCode);
        assertNotNull(loaded.typeface);
        // Same key "sample": the typeface comes from the cache, as the query count of 1 shows.
        TypefaceLoader.TypefaceResult again = TypefaceLoader.loadTypeface("sample", context, query(AUTHORITY, CERTIFICATE, "sample"), Typeface.NORMAL);
        assertSame(loaded.typeface, again.typeface);
        assertEquals(1, FontProvider.queries);
    }

    @Test
    public void eachFailureGivesItsResultCodeAndIsNotCached() {
        // Unknown authority.
        assertEquals(-1, load(query("no.such.provider", CERTIFICATE, "sample")));
        // Signature that does not match the installed one.
        assertEquals(-2, load(query(AUTHORITY, new byte[]{9}, "sample")));
        // The provider finds no font: an empty cursor gives 1.
        assertEquals(1, load(query(AUTHORITY, CERTIFICATE, "unknown")));
        // The row's file cannot be opened.
        assertEquals(-3, load(query(AUTHORITY, CERTIFICATE, "missing")));
        FontProvider.resultCode = 3;
        // A positive code from the provider is passed on as it is.
        assertEquals(3, load(query(AUTHORITY, CERTIFICATE, "sample")));
        FontProvider.resultCode = -7;
        // A negative code from the provider becomes -3.
        assertEquals(-3, load(query(AUTHORITY, CERTIFICATE, "sample")));
        FontProvider.resultCode = 0;
        // All these loads share the key "failures"; a success after six failures shows none of
        // them was cached.
        assertEquals(0, load(query(AUTHORITY, CERTIFICATE, "sample")));
    }

    private int load(FontQuery query) {
        return TypefaceLoader.loadTypeface("failures", context, query, Typeface.NORMAL).resultCode;
    }

    @Test
    public void callbacksWaitingOnOneKeyGetTheOneResultOnTheirHandlersThread() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        FontResources.LoadCallback callback = new FontResources.LoadCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                // Records the typeface's identity and whether the callback ran on the main looper,
                // so two equal strings mean the same object on the same thread.
                events.add("loaded " + System.identityHashCode(typeface) + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailed(int reason) {
                events.add("failed " + reason + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        Handler main = new Handler(Looper.getMainLooper());
        // Holds the provider query, so the second call arrives while the first is still loading.
        FontProvider.gate = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            TypefaceLoader.loadTypefaceAsync("async", context, query(AUTHORITY, CERTIFICATE, "sample"), Typeface.NORMAL,
                    new TypefaceResultHandler(new TypefaceHelper.CallbackAdapter(callback), main));
        }
        FontProvider.gate.countDown();
        // runUntil idles the main looper, where the handlers post the results.
        AppHost.runUntil(() -> events.size() == 2);
        // One query for two calls: the second waited on the first one's load.
        assertEquals(1, FontProvider.queries);
        assertEquals(events.get(0), events.get(1));
        assertEquals("loaded", events.get(0).split(" ")[0]);
        assertEquals(true, events.get(0).endsWith("true"));

        TypefaceLoader.loadTypefaceAsync("gone", context, query("no.such.provider", CERTIFICATE, "sample"), Typeface.NORMAL,
                new TypefaceResultHandler(new TypefaceHelper.CallbackAdapter(callback), main));
        AppHost.runUntil(() -> events.size() == 3);
        // An unknown authority fails with -1, also delivered on the main looper.
        assertEquals("failed -1true", events.get(2));
    }
}
