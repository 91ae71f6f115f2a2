/*
 * One ViewPager whose FragmentPagerAdapter builds pages on demand: positions below
 * CATEGORIES.length get a CheeseFragment for that code, and the one extra position (4 here) gets
 * the VideoListFragment gallery.
 */
package solnodor.jp.nissho.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import solnodor.jp.nissho.fragment.CheeseFragment;
import solnodor.jp.nissho.fragment.VideoListFragment;

/**
 * The launcher: a page for each playlist category, then the image gallery, under a tab strip.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Array order is page order and title order; a code added here pushes the gallery one place
     * right, past the position 4 that the tests expect.
     */
    static final String[] CATEGORIES = {"VN", "TL", "INDO", "HQ"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when no fragment is tagged for the position yet, so a
                // restored page is reused rather than rebuilt.
                return position < CATEGORIES.length ? CheeseFragment.newInstance(CATEGORIES[position]) : new VideoListFragment();
            }

            @Override
            public int getCount() {
                return CATEGORIES.length + 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position < CATEGORIES.length ? CATEGORIES[position] : "Gallery";
            }
        });
    }
}
