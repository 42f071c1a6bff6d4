/*
 * Runs ImageLoader and RosemaryDownloader under Robolectric with native graphics against a
 * GameServer on loopback port 18080. The server serves a 4x4 red PNG that start writes into the
 * activity's cache folder. Each test gets a fresh activity and server, and stop shuts the server
 * down. The ImageLoader tests use a delegate that records the cache folder it is told about and
 * returns a 2x2 copy, so a shown bitmap can be matched to the delegate's output. The loader works
 * on its own thread, so tests poll the view while idling the main looper.
 */
package com.daldavel.hub.rosemary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.daldavel.thirdblade.normal.freefull.google.global.android.common.MainActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hub's image jobs: ImageLoader and RosemaryDownloader, fetching from the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RosemaryTest {
    /**
     * The placeholder resource given to ImageLoader. Tests decode it to check that a view still
     * shows no downloaded image.
     */
    private static final int DEFAULT = android.R.drawable.star_big_on;
    private static final String IMAGE_URL = "http://127.0.0.1:18080/red.png";
    /**
     * Nothing named missing.png is written to the served folder, so a GET for this URL gets a 404
     * from the server.
     */
    private static final String MISSING_URL = "http://127.0.0.1:18080/missing.png";
    private MainActivity activity;
    private GameServer server;
    private Bitmap image;

    // The test's own delegate, as the library's caller hands it in: it shrinks what was downloaded.
    private File toldCachePath;
    private Bitmap returned;
    private final ImageLoaderDelegate delegate = new ImageLoaderDelegate() {
        public void onReadyCachePath(File cacheDir) {
            toldCachePath = cacheDir;
        }

        public Bitmap onReadyHardCacheImage(Bitmap downloaded, File cacheFile) {
            // Scaling to 2x2 gives a bitmap that differs from the 4x4 download. The field keeps it
            // so tests can assertSame against what is shown. A null download stays null.
            returned = downloaded == null ? null : Bitmap.createScaledBitmap(downloaded, 2, 2, false);
            return returned;
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File served = new File(activity.getCacheDir(), "served");
        served.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(served, "red.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The reward is 0 because these tests only send GETs. A GET path such as /red.png is
        // looked up under the served folder.
        server = new GameServer(0, served);
        server.start(18080);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap defaultImage() {
        return BitmapFactory.decodeResource(activity.getResources(), DEFAULT);
    }

    private ImageView bind(ImageLoader loader, String url) {
        ImageView view = new ImageView(activity);
        view.setTag(url);
        loader.bindImage(url, activity, view);
        return view;
    }

    // The loader thread posts its result to the main looper.
    private static Bitmap shownOnceLoaded(ImageView view) throws Exception {
        Drawable before = view.getDrawable();
        // Polls at most 500 times, 10 ms apart, which is about 5 seconds, until the drawable
        // changes. Idling the main looper runs whatever the loader thread has posted. If the
        // drawable never changes, the old bitmap is returned and the caller's assertion fails.
        for (int i = 0; i < 500 && view.getDrawable() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown(view);
    }

    @Test
    public void imageLoaderShowsTheDownloadAndKeepsItInMemoryAndFile() throws Exception {
        ImageLoader loader = new ImageLoader(activity, DEFAULT, "images", delegate);
        // The constructor tells the delegate its cache folder at once, and that folder is the same
        // one getCachePath returns.
        assertEquals(loader.getCachePath(), toldCachePath);

        ImageView view = bind(loader, IMAGE_URL);
        // Right after binding, before the loader thread has finished, the view shows the default
        // image.
        assertTrue(shown(view).sameAs(defaultImage()));
        Bitmap loaded = shownOnceLoaded(view);
        assertSame(returned, loaded);
        // A second bind of the same URL shows the very same bitmap without any polling, so it came
        // from the in-memory cache.
        assertSame(returned, shown(bind(loader, IMAGE_URL)));
        // The cache file is named by the URL's hashCode inside getCachePath, and it holds the
        // delegate's 2x2 result rather than the download.
        File cached = new File(loader.getCachePath(), String.valueOf(IMAGE_URL.hashCode()));
        assertTrue(BitmapFactory.decodeFile(cached.getPath()).sameAs(returned));

        // With the server stopped, a new loader can only get the image from the file the first
        // loader wrote.
        server.stop();
        ImageLoader fromFile = new ImageLoader(activity, DEFAULT, "images", delegate);
        assertTrue(shownOnceLoaded(bind(fromFile, IMAGE_URL)).sameAs(returned));

        fromFile.clearCache();
        // clearCache empties the folder but leaves the folder itself in place, since listFiles
        // returns an empty array rather than null.
        assertEquals(0, fromFile.getCachePath().listFiles().length);
        loader.stopThread();
        fromFile.stopThread();
    }

    @Test
    public void imageLoaderShowsTheDefaultForAMissingImageAndCachesNone() throws Exception {
        ImageLoader loader = new ImageLoader(activity, DEFAULT, "images", delegate);

        assertTrue(shownOnceLoaded(bind(loader, MISSING_URL)).sameAs(defaultImage()));
        File cached = new File(loader.getCachePath(), String.valueOf(MISSING_URL.hashCode()));
        // decodeFile gives null for a file that does not exist, so a failed download leaves no
        // cache file behind.
        assertNull(BitmapFactory.decodeFile(cached.getPath()));
        loader.stopThread();
    }

    @Test
    public void downloadImageFromServerWritesTheImageMakingItsFolders() {
        File file = new File(activity.getFilesDir(), "hub/images/red.png");

        // The hub/images folders under files do not exist yet, so the download has to create them.
        // It returns the 4x4 original, because no delegate is involved here.
        assertTrue(RosemaryDownloader.downloadImageFromServer(activity, IMAGE_URL, file).sameAs(image));
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(image));
    }

    @Test
    public void failedDownloadsReturnWithoutAnImage() {
        File file = new File(activity.getFilesDir(), "hub/images/red.png");

        assertNull(RosemaryDownloader.downloadImageFromServer(activity, MISSING_URL, file));
        server.stop();
        // When the server cannot be reached, the byte fetch returns null rather than throwing.
        assertNull(RosemaryDownloader.getByteFromURL(activity, IMAGE_URL));
        assertNull(RosemaryDownloader.downloadImageFromServer(activity, IMAGE_URL, file));
    }

    @Test
    public void urlencodeEscapesWhatFormEncodingLeaves() {
        assertEquals("a%20b%2A%5Bc%5D", RosemaryDownloader.urlencode("a+b*[c]"));
    }

    @Test
    public void loadImageDataFromLocalShowsTheNamedFile() throws Exception {
        // openFileOutput writes into the app's files folder, so loadImageDataFromLocal is given a
        // bare file name relative to that folder.
        try (OutputStream out = activity.openFileOutput("red.png", Context.MODE_PRIVATE)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);

        assertTrue(new RosemaryDownloader().loadImageDataFromLocal(activity, "red.png", view));
        assertTrue(shown(view).sameAs(image));
    }
}
