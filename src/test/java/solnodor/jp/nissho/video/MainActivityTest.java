package solnodor.jp.nissho.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import solnodor.jp.nissho.model.VideoItem;

/** Runs the app from MainActivity against the stand-in servers that stubs/serve.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until done holds, while the app's background fetches go on. */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The list of the pager's page at position, once its first page of items is in. */
    static RecyclerView page(FragmentActivity activity, int position, int listId) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        return list(activity, "android:switcher:" + R.id.pager + ":" + position, listId);
    }

    static RecyclerView list(FragmentActivity activity, String fragmentTag, int listId) {
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(fragmentTag)
                .getView().findViewById(listId);
        await(() -> count(list) > 0);
        return list;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps each thumbnail on the screen and returns the intents that the taps start. */
    static List<Intent> tapAll(Activity activity, RecyclerView list) {
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    static VideoItem video(Intent intent) {
        return (VideoItem) intent.getSerializableExtra("cheese_name");
    }

    /** Scrolls down to the end and waits for the next page to be in. */
    static void scrollOn(RecyclerView list) {
        int before = count(list);
        list.scrollBy(0, 10000);
        await(() -> count(list) > before);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsAPageForEachCategoryAndTheGallery() {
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
        RecyclerView list = page(activity, 0, R.id.recyclerviewVideo);
        assertEquals(6, count(list));
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((ImageView) list.getChildAt(i)).getDrawable() == null)
                    return false;
            return list.getChildCount() == 6;
        });
        List<Intent> taps = tapAll(activity, list);
        for (int i = 0; i < 6; i++) {
            String id = "vnClip0" + (i + 1);
            assertEquals(id, video(taps.get(i)).getVideoId());
            assertEquals("https://i.ytimg.com/vi/" + id + (i % 2 == 0 ? "/maxresdefault.jpg" : "/hqdefault.jpg"),
                    video(taps.get(i)).getImageUrl());
        }
    }

    @Test
    public void scrollingDownLoadsTheNextPageInPlace() {
        RecyclerView list = page(start(), 0, R.id.recyclerviewVideo);
        list.scrollBy(0, 10000);
        int first = ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        await(() -> count(list) == 12);
        assertTrue(first > 0);
        assertEquals(first, ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
