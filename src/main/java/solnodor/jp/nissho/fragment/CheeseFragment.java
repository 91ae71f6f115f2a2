/*
 * Shows a one-column list of playlist videos for a single category, fetched six at a time from the
 * YouTube Data API playlistItems endpoint, and requests the next page when the user scrolls near
 * the end. onCreateView reads the category from the arguments, starts the first FetchVideosTask
 * and installs the scroll listener. Each task fetches and parses JSON off the main thread, appends
 * VideoItems to the shared items list and stores nextPageToken; onPostExecute then installs a new
 * CheeseAdapter over the whole list. The listener and the tasks share awaitingLoad, lastCount and
 * canLoadMore, which decide when the next page request may start.
 */
package solnodor.jp.nissho.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import solnodor.jp.nissho.adapter.CheeseAdapter;
import solnodor.jp.nissho.model.VideoItem;
import solnodor.jp.nissho.network.UrlFetcher;
import solnodor.jp.nissho.video.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheeseFragment extends Fragment {

    private ProgressDialog progressDialog;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Set from every parsed response and null when the response has no further page; the scroll
     * listener sends it as the page token of the next fetch.
     */
    public String nextPageToken;
    /**
     * Counts the pages fetched: set to 1 by the first load and raised by one after each paged
     * fetch.
     */
    public int pageCount;
    /**
     * Refreshed by the scroll listener on each downward scroll, then used in its threshold test.
     */
    int totalItemCount, firstVisibleItem, visibleItemCount;
    /**
     * Stays null until the first task runs; that task creates the list and every later page
     * appends to it, so the null check in doInBackground tells the first load from later ones.
     */
    private List<VideoItem> items = null;
    private AdView adView;
    /**
     * doInBackground overwrites this with the URL of the latest request for the four named
     * categories.
     */
    private String feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
            "type=video&key=" + "YOUR_API_KEY"+"&"+"playlistId="+"PLAYLIST_ID_VN"+"&part=snippet,id&order=date&maxResults=6";
    /**
     * Used as the category when the fragment has no arguments Bundle.
     */
    String category = "VN";

    /**
     * The Bundle key written by newInstance and read back in onCreateView.
     */
    private static final String ARG_PARAM1 = "param1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cheese_video,container,false);
        // Span count 1, vertical and not reversed, which gives a plain single-column list.
        layoutManager = new GridLayoutManager(getActivity(), 1, OrientationHelper.VERTICAL, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerviewVideo);
        recyclerView.setLayoutManager(layoutManager);
        Bundle args = getArguments();
        if(args!=null){
            category = args.getString(ARG_PARAM1);
        }
        this.adView = (AdView)v.findViewById(R.id.adView);
        AdRequest ad = new AdRequest.Builder().build();
        adView.loadAd(ad);
        // With both leading params null, doInBackground takes the first-page branch, as long as
        // items is still null.
        new FetchVideosTask().execute(null, null, category);
        // Resets the paging flags and attaches the listener; the first page only reaches the
        // screen in onPostExecute.
        setupScrollListener();
        return v;
    }
    /**
     * The category goes into the arguments Bundle rather than a field, because the framework keeps
     * arguments when it re-creates the fragment.
     */
    public static CheeseFragment newInstance(String param1) {
        CheeseFragment fragment = new CheeseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The item count recorded when the listener last cleared awaitingLoad.
     */
    private int lastCount = 0;
    /**
     * True from the moment a request starts until the listener sees more items than lastCount.
     */
    private boolean awaitingLoad = true;
    /**
     * Set to false when a page request starts, and back to true by onPostExecute.
     */
    private boolean canLoadMore = false;
    private int threshold = 1;

    private void setupScrollListener() {
        awaitingLoad = true;
        lastCount = 0;
        canLoadMore = true;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can start paging; upward scrolls and layout passes with dy
                // 0 are ignored.
                if(dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();



                    // After a load, paging stays blocked until totalItemCount goes past the value
                    // recorded last time.
                    if(awaitingLoad && totalItemCount > lastCount) {
                        awaitingLoad = false;
                        lastCount = totalItemCount;
                    }
                    if(!awaitingLoad) {
                        // threshold adds one to firstVisibleItem. A load starts only when totalItemCount
                        // minus visibleItemCount is at most firstVisibleItem + 1.
                        if (totalItemCount - visibleItemCount <= firstVisibleItem + threshold) {
                            // Example: with 6 items, 2 on screen and item 3 first visible, 6 − 2 =
                            // 4 ≤ 3 + 1, so a fetch starts; with item 2 first visible, 4 > 3 and
                            // nothing happens.
                            if (canLoadMore) {
                                // Load more data
                                canLoadMore = false;
                                // When nextPageToken is null, doInBackground matches neither of
                                // its fetch branches.
                                new FetchVideosTask().execute(null, nextPageToken, category);
                                // Set again so the threshold test waits until the new page pushes
                                // the item count past lastCount.
                                awaitingLoad = true;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes three string params, publishes no progress and returns nothing; its output reaches the
     * screen only through the shared items and nextPageToken fields.
     */
    private class FetchVideosTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task makes its own dialog and stores it in the shared field that onDestroyView
            // dismisses. Being cancelable, the back key can dismiss the dialog, but the task keeps
            // running.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        // urls: [0] unused, [1] page token of the next page, [2] category
        @Override
        protected Void doInBackground(String... urls) {
            UrlFetcher fetcher = new UrlFetcher();
            String json = null;
            // Runs once, for the initial execute(null, null, category); creating items here makes
            // every later call skip this branch.
            if (urls[0] == null && urls[1] == null && items == null) {
                items = new ArrayList<>();
                // Each of the four known categories picks its own playlist, and any other value
                // falls back to the VN playlist.
                switch (urls[2]) {
                    case "VN":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6");
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6";
                        break;
                    case "TL":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_TL" + "&part=snippet,id&order=date&maxResults=6");
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_TL" + "&part=snippet,id&order=date&maxResults=6";
                        break;
                    case "INDO":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_INDO" + "&part=snippet,id&order=date&maxResults=6");
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_INDO" + "&part=snippet,id&order=date&maxResults=6";
                        break;
                    case "HQ":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_HQ" + "&part=snippet,id&order=date&maxResults=6");
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_HQ" + "&part=snippet,id&order=date&maxResults=6";
                        break;
                    default:
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6");
                        break;
                }
                // The first page starts the count at 1.
                pageCount = 1;
            } else if (urls[1] != null) {
                // Same playlist choice as the first-page branch, with the saved token appended as
                // pageToken.
                switch (urls[2]) {
                    case "TL":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_TL" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1]);
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_TL" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1];
                        break;
                    case "VN":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1]);
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1];
                        break;
                    case "INDO":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_INDO" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1]);
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_INDO" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1];
                        break;
                    case "HQ":
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_HQ" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1]);
                        feedUrl = "https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_HQ" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1];
                        break;
                    default:
                        json = fetcher.fetch("https://www.googleapis.com/youtube/v3/playlistItems?" +
                                "type=video&key=" + "YOUR_API_KEY" + "&" + "playlistId=" + "PLAYLIST_ID_VN" + "&part=snippet,id&order=date&maxResults=6&pageToken="+urls[1]);
                        break;
                }
                // One more page fetched on top of the first.
                pageCount = pageCount + 1;
            }
            // A null json means either that the fetch returned nothing or that neither branch ran;
            // both end in the error toast.
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The isNull check makes the final page leave nextPageToken null rather than
                    // throwing.
                    nextPageToken = jsonObj.isNull("nextPageToken") ? null : jsonObj.getString("nextPageToken");
                    JSONArray videoList = jsonObj.getJSONArray("items");
                    for (int i = 0; i < videoList.length(); i++) {
                        JSONObject video = videoList.getJSONObject(i);
                        JSONObject snippet = video.getJSONObject("snippet");
                        VideoItem item = new VideoItem();
                        // getString throws if resourceId or videoId is missing; the catch then
                        // ends this page, and the items already added stay in the list.
                        item.setVideoId(snippet.getJSONObject("resourceId").getString("videoId"));
                        // A private or deleted video has no "high" thumbnail: it is left out, and
                        // the rest of the page still comes in.
                        if (snippet.optJSONObject("thumbnails") == null || snippet.getJSONObject("thumbnails").isNull("high"))
                            continue;
                        // The high thumbnail is the baseline, and maxres replaces it below when
                        // present.
                        item.setImageUrl(snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
                        if(!snippet.getJSONObject("thumbnails").isNull("maxres"))
                        {
                            String thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("maxres").getString("url");
                            item.setImageUrl(thumbnail);
                        }

                        // Appended to the shared list, so each page adds to the rows of earlier
                        // pages.
                        items.add(item);
                    }
                } catch (final JSONException e) {
                    // doInBackground runs off the main thread, so the toast is posted to the
                    // view's queue and runs on the main thread.
                    recyclerView.post(new Runnable() {
                        public void run() {
                            Toast.makeText(recyclerView.getContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                recyclerView.post(new Runnable() {
                    public void run() {
                        Toast.makeText(recyclerView.getContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The result type is Void; callers read the shared fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter over the entire items list, first page included, with the category it
            // needs for the player intent.
            CheeseAdapter adapter = new CheeseAdapter(getActivity(), items, category);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // scrollPosition is read from the current layout manager before setAdapter replaces the adapter,
            // then passed to recyclerView.scrollToPosition.
            int scrollPosition = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(scrollPosition);
            // Lets the scroll listener start another fetch once the threshold is met again.
            canLoadMore = true;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

    // A fetch can outlive the view; its dialog goes with the view, so it does not outlive the screen.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
