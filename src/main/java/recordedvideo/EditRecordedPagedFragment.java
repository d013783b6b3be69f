/*
 * Builds the same list, with end-of-list paging and swipe refresh, as EditRecordedFragment. It
 * does not load when the view is created. onViewCreated only prepares the query and the hidden
 * flag. Every visibility hint clears the shared list, and a hint reporting the screen as visible
 * reloads the first page. Because onViewCreated and setUserVisibleHint are overridden without
 * super, the parent's recording-state checks and firstLoad handling are skipped.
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

/**
 * List screen that includes hidden videos and loads only when setUserVisibleHint reports it is
 * visible, not in onViewCreated.
 */
public class EditRecordedPagedFragment extends RecordedVideoListFragment {

    /**
     * No super call, so the parent's recording-state refresh and the base Fragment's stored hint
     * are both bypassed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Clearing is needed for a real reload, because loadVideos skips any file id already in
        // the list. The list is cleared on hide as well as on show.
        videoList.clear();
        if (isVisibleToUser) {
            // Relies on videoQuery and showHidden, which onViewCreated sets.
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        videoQuery = new VideoQuery(activity);
        // Read by each later load's query and when the adapter is first created. It must be set
        // before the first refresh.
        showHidden = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_recorded_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycle_view_video);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // No paging is attempted before a non-empty load has attached the adapter.
                if(recyclerView.getAdapter() == null) {
                    return;
                }

                boolean isLastItem = layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;

                if (isLastItem) {
                    // Only a downward scroll re-arms paging, so scrolling up to the end row or
                    // bouncing at the end loads nothing.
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
                // Clears the spinner immediately. The reload itself finishes later on its own
                // thread.
                refreshLayout.setRefreshing(false);
            }
        });

        // Uses activity from the parent's onAttach, so the fragment must be attached before its
        // view is created.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }
}
