/*
 * Shows a one-column list of gallery images whose titles come from a text list that is downloaded
 * once and reused, showing six more entries each time the user scrolls near the end. onCreateView
 * starts LoadListTask for page 1 and installs the scroll listener, which asks for currentPage + 1
 * when the threshold is met. Each task sets currentPage, reads the list into items if it is not
 * already loaded, and then showItems uses buildItems to make a fresh VideoAdapter. awaitingLoad,
 * lastCount and canLoadMore are shared between the listener and the task and decide when the next
 * request may start.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import solnodor.jp.nissho.adapter.VideoAdapter;
import solnodor.jp.nissho.model.VideoItem;
import solnodor.jp.nissho.video.R;

public class VideoListFragment extends Fragment {
    String logoUrl = "https://raw.githubusercontent.com/photo/frontend/master/files/creative/logo.png";
    private ProgressDialog progressDialog;
    /**
     * The downloaded lines, null until a read succeeds and then kept for every later page.
     */
    List<String> items;
    private AdView adView;


    /**
     * param1 is stored under ARG_PARAM1 in the Bundle handed to setArguments.
     */
    public static VideoListFragment newInstance(String param1) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public VideoListFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fragment_im,container,false);
        layoutManager = new GridLayoutManager(getActivity(), 1, OrientationHelper.VERTICAL, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerviewImageo);
        recyclerView.setLayoutManager(layoutManager);
        pageSize = new ArrayList<>();
        // The first load asks for page 1.
        loadList("https://images.example/gallery/list.txt");
        setupScrollListener();
        this.adView = (AdView)v.findViewById(R.id.adView);
        AdRequest ad = new AdRequest.Builder().build();
        adView.loadAd(ad);
        return v;
    }
    private void loadList(String url) {
        // The page number travels as the string "1"; readUrlList parses it into currentPage.
        new LoadListTask().execute(new String[]{url, "1"});
    }

    private int lastCount = 0;
    private boolean awaitingLoad = true;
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

                    // Only downward scrolls can trigger paging.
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
                                // Example: page 1 of a 20-line list shows 7 rows. With 3 on screen
                                // and row 3 first visible, 7 − 3 = 4 ≤ 3 + 1, so the next page is
                                // requested.
                                if (canLoadMore) {
                                    // Load more data
                                    canLoadMore = false;
                                    // The list URL is passed again, but readUrlList skips the
                                    // download while items already holds the list.
                                    new LoadListTask().execute(new String[]{"https://images.example/gallery/list.txt", (currentPage + 1) + ""});
                                    awaitingLoad = true;
                                }
                            }
                        }
                    }
            }
        });
    }
    /**
     * Set by readUrlList from the task's second param before the rows are built, so showItems
     * builds the page that task asked for.
     */
    int currentPage = 1;
    private List<VideoItem> pageSize = null;
    /**
     * Raw AsyncTask: execute receives the String[] as the varargs array itself, so the cast to
     * String[] in doInBackground holds.
     */
    private class LoadListTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the dialog stays until showItems or onDestroyView dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return readUrlList((String[]) objects);
        }

        // Once downloaded, the list is reused for every page.
        protected List<String> readUrlList(String... params) {
            // Both callers pass decimal digits, so parseInt gets a number.
            currentPage = Integer.parseInt(params[1]);
            // If the download fails, this load shows nothing and items goes back to null, so the
            // next load tries again.
            if(items==null) {
                items = new ArrayList<>();
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(new URL(params[0]).openStream()))) {
                    String inputLine;

                    while ((inputLine = in.readLine()) != null)
                        items.add(inputLine);
                } catch (MalformedURLException me) {

                } catch (IOException ioe) {
                    items = null;
                    return new ArrayList<>();
                }
            }
            // Returns the shared list itself, which showItems then slices by page.
            return items;
        }



        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the list returned by doInBackground.
            showItems((List<String>) o);
        }

        protected void showItems(List<String> items) {
            super.onPostExecute(items);
            // The rows are rebuilt from the start for currentPage, so each page replaces the
            // adapter with a longer list.
            VideoAdapter adapter = new VideoAdapter(getActivity(), buildItems(items, currentPage));
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // scrollPosition is read from the current layout manager before setAdapter replaces the adapter,
            // then passed to recyclerView.scrollToPosition.
            int scrollPosition = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(scrollPosition);
            // Lets the scroll listener request the next page again.
            canLoadMore = true;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    // Walks the list from its end, six more entries for each further page.
    private ArrayList<VideoItem> buildItems(List<String> items, int page) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        int last = items.size()-1;
        // Example: with 20 lines, page 1 gives last = 19 and index = 13, so rows 19 down to 13 (7
        // entries); page 4 gives index = −5, which is clamped to 0, so all 20 rows show.
        int index = last - (page)*6;
        int start = index>0?index:0;
        for(int i=last;i>=start;i--){
            // No video id or subtitle; the image URL is built from the line index and the line's
            // text becomes the title.
            videoItems.add(new VideoItem(null, null , "https://images.example/gallery/" + i + ".jpg", items.get(i)));
        }
        return videoItems;
    }

    // A load can outlive the view; its dialog goes with the view, so it does not outlive the screen.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
