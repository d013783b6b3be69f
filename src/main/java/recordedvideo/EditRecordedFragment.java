/*
 * A list of recorded videos that uses a simpler layout than its parent, with no record button,
 * welcome tips or more button, and loads the first page as soon as the view is created. Both
 * parent lifecycle methods are overridden without calling super, so no broadcast listener is added
 * and firstLoad stays true. Because firstLoad stays true, the parent's setUserVisibleHint never
 * reloads this screen. The missing welcome view makes updateTipAndMore return early. Paging and
 * swipe refresh go through the parent's refresh and loadNextPage.
 */
package recordedvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlenex.videoscreen.recorder.videocall.R;

import data.VideoQuery;

public class EditRecordedFragment extends RecordedVideoListFragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // loadVideos queries videoQuery, so the query must exist before refresh runs. activity is
        // set earlier, in onAttach.
        videoQuery = new VideoQuery(activity);
        refresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_recorded_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycle_view_video);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The adapter is set only after the first load that returns at least one video.
                // Until then, scrolling cannot trigger paging.
                if(recyclerView.getAdapter() == null) {
                    return;
                }

                boolean isLastItem = layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;

                if (isLastItem) {
                    // lastDy holds only positive (downward) deltas. Resetting it to -1 allows one
                    // page load per downward scroll that reaches the last row.
                    if (lastDy > 0) {
                        lastDy = -1;
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    lastDy = dy;
                }
            }
        });

        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This method will be called when the user refreshes the RecyclerView
                refresh();
                // refresh only starts a background thread, so the spinner is hidden at once, not
                // when the data arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        // Created after the scroll listener is added. Paging reads this field only when a scroll
        // event fires, after the view is returned.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }
}
