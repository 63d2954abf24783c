package pws.nactus.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once when the user scrolls down to the last rows (not on the scroll of 0
 * that a layout reports); it asks again only after the list has grown by more than the loading row.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private int totalWhenAsked;
    private boolean loading;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount > totalWhenAsked + 1) {
            loading = false;
        }
        if (!loading && dy > 0 && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() >= totalItemCount - 1 - VISIBLE_THRESHOLD) {
            loading = true;
            totalWhenAsked = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
