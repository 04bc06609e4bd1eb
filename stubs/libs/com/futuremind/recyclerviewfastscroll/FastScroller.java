// Stand-in for com.futuremind.recyclerfastscroll:fastscroll (FastScroller), which Maven Central does
// not serve. Only the member the app calls: setRecyclerView. It draws a handle that follows the
// list and scrolls the list to where the handle is dragged.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    /** Handle position from 0 (top of the list) to 1 (bottom). */
    private float fraction;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handle is always grey, and attrs reach only View, so the library's handle and bubble
        // colour attributes are never read and no bubble is drawn.
        paint.setColor(Color.GRAY);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                fraction = range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0;
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                recyclerView.scrollToPosition(Math.round(fraction * (count - 1)));
            }
            invalidate();
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float handle = getHeight() / 8f;
        float top = fraction * (getHeight() - handle);
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(0, top, getWidth(), top + handle, radius, radius, paint);
    }
}
