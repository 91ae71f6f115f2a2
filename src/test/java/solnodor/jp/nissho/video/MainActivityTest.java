/*
 * Each test builds MainActivity with Robolectric, turns the pager to a page and pumps the main
 * looper through await until the server fetches land in that page's RecyclerView. The helpers
 * chain as show, then list or page, then awaitThumbnails or tapAll; Launch reuses them.
 * Robolectric records taps as intents instead of starting activities, so the player and FullImage
 * are built from those intents by hand. Expected counts and ids follow the playlist and gallery
 * files that the servers read.
 */
package solnodor.jp.nissho.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solnodor.jp.nissho.model.VideoItem;

/** Runs the app from MainActivity against the stand-in servers that stubs/serve.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test starts the app anew, but Picasso's singleton would outlive it, its threads stopped. */
    @After
    public void forgetPicasso() throws ReflectiveOperationException {
        // Clearing the static field makes the next Picasso.with call build a fresh instance bound
        // to the new test's context.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until done holds, while the app's background fetches go on. */
    static void await(BooleanSupplier done) {
        // Allows at most 20 s of wall clock. Each round advances the paused main looper's clock 50
        // ms, running whatever was posted, then sleeps 20 ms so that background fetch threads can
        // finish and post their results.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than cutting the wait short unnoticed.
                throw new AssertionError(e);
            }
        }
        // Reached only after 20 s in which done never held.
        fail("timed out");
    }

    /** Turns the pager to position and returns the fragment of that page. */
    static Fragment show(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // FragmentPagerAdapter tags each page "android:switcher:" + container id + ":" + position,
        // which finds the page without the adapter; jumping without smooth scroll creates it
        // within setCurrentItem.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The list of the pager's page at position, once its first page of items is in. */
    static RecyclerView page(FragmentActivity activity, int position, int listId) {
        return list(show(activity, position), listId);
    }

    /**
     * Serves pager pages and the player's playlist alike; getView is null until the fragment's
     * view exists, so the fragment must already be shown.
     */
    static RecyclerView list(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Waits only for the adapter to report items, not for children to be laid out or images to
        // load.
        await(() -> count(list) > 0);
        return list;
    }

    /** Waits until the list shows count thumbnails, each with its image in. */
    static void awaitThumbnails(RecyclerView list, int count) {
        // Any child still without a drawable fails the round; the count must then match exactly,
        // so more children on screen than expected also runs out the 20 s.
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((ImageView) list.getChildAt(i)).getDrawable() == null)
                    return false;
            return list.getChildCount() == count;
        });
    }

    static int count(RecyclerView list) {
        // Zero while the fragment has set no adapter yet, so callers can poll before the first
        // fetch returns.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps each thumbnail on the screen and returns the intents that the taps start. */
    static List<Intent> tapAll(Activity activity, RecyclerView list) {
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Runs the thumbnail's click listener directly, with no touch events.
            list.getChildAt(i).performClick();
            // Pops the intent that the click queued; null if the tap started nothing, which keeps
            // one entry per child in screen order.
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    static VideoItem video(Intent intent) {
        return (VideoItem) intent.getSerializableExtra("cheese_name");
    }

    /** Scrolls down to the end and waits for the next page to be in. */
    static void scrollOn(RecyclerView list) {
        // Measured before the scroll, so the wait ends only when the list grows.
        int before = count(list);
        // 10000 px is meant to reach past the end of any loaded page.
        list.scrollBy(0, 10000);
        await(() -> count(list) > before);
    }

    /** Opens the player with the intent that a tap started and checks the video that it loads. */
    static CheesePreparedPlayActivity play(Intent intent, String videoId) {
        // setup runs create, start and resume, so onCreate has called loadUrl by the time the
        // shadow is read.
        CheesePreparedPlayActivity player = Robolectric.buildActivity(CheesePreparedPlayActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/" + videoId,
                shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl());
        return player;
    }

    static RecyclerView playlist(CheesePreparedPlayActivity player) {
        // The player adds this fragment into R.id.playlist itself, and it fetches like a pager
        // page.
        return list(player.getSupportFragmentManager().findFragmentById(R.id.playlist), R.id.recyclerviewVideo);
    }

    static MainActivity start() {
        // Each call makes a new activity; only statics such as Picasso's carry over between tests,
        // and forgetPicasso clears them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsAPageForEachCategoryAndTheGallery() {
        // The count is one more than CATEGORIES, for the gallery at the end.
        ViewPager pager = start().findViewById(R.id.pager);
        String[] titles = {"VN", "TL", "INDO", "HQ", "Gallery"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void categoryShowsItsFirstSixThumbnailsMaxresWhenGiven() {
        MainActivity activity = start();
        // page returns once the first fetch is in: six items, all on screen at this height.
        RecyclerView list = page(activity, 0, R.id.recyclerviewVideo);
        assertEquals(6, count(list));
        awaitThumbnails(list, 6);
        List<Intent> taps = tapAll(activity, list);
        for (int i = 0; i < 6; i++) {
            // Gives ids vnClip01 to vnClip06. Even i expects maxresdefault and odd i hqdefault:
            // i=0 gives vnClip01/maxresdefault.jpg, i=1 gives vnClip02/hqdefault.jpg.
            String id = "vnClip0" + (i + 1);
            assertEquals(id, video(taps.get(i)).getVideoId());
            assertEquals("https://i.ytimg.com/vi/" + id + (i % 2 == 0 ? "/maxresdefault.jpg" : "/hqdefault.jpg"),
                    video(taps.get(i)).getImageUrl());
        }
    }

    @Test
    public void scrollingDownLoadsTheNextPageInPlace() {
        RecyclerView list = page(start(), 0, R.id.recyclerviewVideo);
        // Scrolls before the second page lands and records the first visible position at that
        // moment.
        list.scrollBy(0, 10000);
        int first = ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        await(() -> count(list) == 12);
        assertTrue(first > 0);
        // The position must not move once the count reaches 12, so the new items are appended in
        // place and the list is not reset to the top.
        assertEquals(first, ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void galleryShowsTheLastLinesNewestFirstAndSixMoreOnScroll() {
        MainActivity activity = start();
        // Position 4 is the gallery, whose list has its own id.
        RecyclerView list = page(activity, 4, R.id.recyclerviewImageo);
        // Seven on the first load; tapped in order, they name 19.jpg down to 13.jpg (i=0 gives 19,
        // i=6 gives 13). The scroll then adds six, for 13.
        assertEquals(7, count(list));
        List<Intent> taps = tapAll(activity, list);
        for (int i = 0; i < taps.size(); i++)
            assertEquals("https://images.example/gallery/" + (19 - i) + ".jpg", taps.get(i).getStringExtra("cheese_name2"));
        scrollOn(list);
        assertEquals(13, count(list));
    }

    @Test
    public void anUnreachableGalleryListLeavesTheGalleryEmptyAndIsFetchedWhenItIsShownAgain() throws Exception {
        MainActivity activity = start();
        // Kept so that the finally block can restore it for later fetches and tests.
        SSLSocketFactory reachable = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trustsNone = SSLContext.getInstance("TLS");
        // A context given an empty TrustManager array trusts no certificate, so every HTTPS
        // handshake that uses the JVM-wide default factory fails, the gallery list's among them.
        trustsNone.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNone.getSocketFactory());
        try {
            RecyclerView list = show(activity, 4).getView().findViewById(R.id.recyclerviewImageo);
            // Waits for the adapter alone, because count(list) > 0 never holds here.
            await(() -> list.getAdapter() != null);
            assertEquals(0, count(list));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(reachable);
        }
        // From page 2 the pager keeps pages 1 to 3 only, so page 4's view is torn down and made
        // again on return; that is when the list is fetched anew, giving 7.
        show(activity, 2);
        assertEquals(7, count(page(activity, 4, R.id.recyclerviewImageo)));
    }

    @Test
    public void tappingAGalleryThumbnailShowsTheImageFullSize() {
        MainActivity activity = start();
        Intent tap = tapAll(activity, page(activity, 4, R.id.recyclerviewImageo)).get(0);
        assertEquals(FullImage.class.getName(), tap.getComponent().getClassName());
        ImageView image = Robolectric.buildActivity(FullImage.class, tap).setup().get().findViewById(R.id.fullImage);
        await(() -> image.getDrawable() != null);
        // 480 is the width of every image that the server draws, so a bitmap of that width proves
        // the served image reached the view.
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappingAThumbnailPlaysItWithTheCategoryPlaylistBelow() {
        MainActivity activity = start();
        // Page 1 is TL; the tap carries that code under cheese_name1, so the player lists the same
        // playlist.
        Intent tap = tapAll(activity, page(activity, 1, R.id.recyclerviewVideo)).get(0);
        assertEquals(CheesePreparedPlayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("TL", tap.getStringExtra("cheese_name1"));
        CheesePreparedPlayActivity player = play(tap, "tlClip01");
        // Taps the playlist's second entry, which must name tlClip02.
        Intent next = tapAll(player, playlist(player)).get(1);
        assertEquals("TL", next.getStringExtra("cheese_name1"));
        // With CLEAR_TOP, a player already in the back stack is brought back with everything above
        // it cleared, rather than another player being stacked on top.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        play(next, "tlClip02");
    }

    @Test
    public void anUnknownCategoryListsVnsPlaylist() {
        // XX is no category; the VideoItem holds only an id, which is all play reads.
        Intent intent = new Intent().putExtra("cheese_name", new VideoItem("tlClip03", null, null, null))
                .putExtra("cheese_name1", "XX");
        CheesePreparedPlayActivity player = play(intent, "tlClip03");
        // The list falls back to VN, as its first entry vnClip01 shows.
        assertEquals("vnClip01", video(tapAll(player, playlist(player)).get(0)).getVideoId());
    }

    @Test
    public void aDeletedVideoIsLeftOutAndPlaylistErrorsShowAsToasts() {
        MainActivity activity = start();
        // INDO grows to 9 items after its second page; the deleted video is missing, and no toast
        // shows for it.
        RecyclerView indo = page(activity, 2, R.id.recyclerviewVideo);
        scrollOn(indo);
        assertEquals(9, count(indo));
        assertNull(ShadowToast.getLatestToast());
        // HQ's next page fails on the server's side; the wait ends only once the fragment's toast
        // for that failure has shown.
        page(activity, 3, R.id.recyclerviewVideo).scrollBy(0, 10000);
        await(() -> ShadowToast.showedToast("Couldn't get json from server. Check LogCat for possible errors!"));
    }

    @Test
    public void leavingWhilePagesLoadLeavesNoDialogShowing() {
        // The activity is destroyed while the first pages and the gallery may still be fetching;
        // every dialog shown during loading must be closed by the end of destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        show(controller.get(), 4);
        controller.pause().stop().destroy();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }
}
