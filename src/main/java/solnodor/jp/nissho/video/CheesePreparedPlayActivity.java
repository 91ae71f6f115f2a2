/*
 * Builds the player from the intent alone: the serialized VideoItem's id becomes the embed URL in
 * the WebView, and the category string goes to a CheeseFragment placed in R.id.playlist.
 */
package solnodor.jp.nissho.video;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import solnodor.jp.nissho.fragment.CheeseFragment;
import solnodor.jp.nissho.model.VideoItem;

/**
 * Plays the VideoItem under "cheese_name" in YouTube's embed player and lists the playlist of the
 * category under "cheese_name1" below it; a tap there comes back here with the other video.
 */
public class CheesePreparedPlayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheese_prepared_play);
        VideoItem item = (VideoItem) getIntent().getSerializableExtra("cheese_name");
        WebView player = (WebView) findViewById(R.id.player);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl("https://www.youtube.com/embed/" + item.getVideoId());
        // Only on a fresh start: on re-creation the fragment manager restores the playlist
        // fragment itself, and adding another would stack a second list in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.playlist, CheeseFragment.newInstance(getIntent().getStringExtra("cheese_name1")))
                    .commit();
        }
    }
}
