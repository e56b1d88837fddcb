// Stand-in for sticky-headers-recyclerview's decoration, on the androidx RecyclerView: room and a
// header above the first item of each group, and the top group's header kept at the top.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    private final Map<Long, View> headers = new HashMap<Long, View>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    private int position(RecyclerView parent, View child) {
        int p = parent.getChildAdapterPosition(child);
        return p < adapter.getItemCount() ? p : RecyclerView.NO_POSITION;
    }

    private boolean startsGroup(int p) {
        return p == 0 || adapter.getHeaderId(p) != adapter.getHeaderId(p - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int p) {
        long id = adapter.getHeaderId(p);
        View h = headers.get(id);
        if (h != null) return h;
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, p);
        h = holder.itemView;
        ViewGroup.LayoutParams lp = h.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int ws = width > 0 ? ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                0, lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hs = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        h.measure(ws, hs);
        h.layout(0, 0, h.getMeasuredWidth(), h.getMeasuredHeight());
        // Headers stay cached by id with no way to clear them, whereas the library offers
        // invalidateHeaders to rebuild them after the data changes.
        if (width > 0) headers.put(id, h);
        return h;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int p = position(parent, view);
        // Room is always added above the item, so only a vertical, top-to-bottom list is handled,
        // unlike the library, which also places headers for horizontal and reversed lists.
        outRect.set(0, p != RecyclerView.NO_POSITION && startsGroup(p) ? header(parent, p).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        View top = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View c = parent.getChildAt(i);
            if (position(parent, c) != RecyclerView.NO_POSITION && (top == null || c.getTop() < top.getTop())) top = c;
        }
        if (top == null) return;
        int topPos = position(parent, top);
        long topId = adapter.getHeaderId(topPos);
        View sticky = header(parent, topPos);
        int y = parent.getPaddingTop(), limit = Integer.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View c = parent.getChildAt(i);
            int p = position(parent, c);
            if (p == RecyclerView.NO_POSITION || !startsGroup(p)) continue;
            View h = header(parent, p);
            int hy = c.getTop() - h.getHeight();
            if (adapter.getHeaderId(p) == topId) {
                y = Math.max(y, hy);
            } else if (c.getTop() > top.getTop()) {
                limit = Math.min(limit, hy - sticky.getHeight());
                draw(canvas, h, parent.getPaddingLeft(), hy);
            }
        }
        draw(canvas, sticky, parent.getPaddingLeft(), Math.min(y, limit));
    }

    private static void draw(Canvas canvas, View h, int x, int y) {
        canvas.save();
        canvas.translate(x, y);
        h.draw(canvas);
        canvas.restore();
    }
}
