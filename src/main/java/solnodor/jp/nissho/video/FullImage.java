/*
 * Picasso loads the URL asynchronously and sets the bitmap into the one ImageView when it arrives;
 * until then, or if the load fails, the view stays blank.
 */
package solnodor.jp.nissho.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image whose URL comes under "cheese_name2" full size.
 */
public class FullImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Picasso.with(this).load(getIntent().getStringExtra("cheese_name2")).into((ImageView) findViewById(R.id.fullImage));
    }
}
