/*
 * Draws a column of adapter item views, laid out off screen and shifted by scrollingOffset, so the
 * current item sits in the middle band. A drag calls scrollItems directly. On release, a fast
 * enough velocity starts a fling whose steps computeScroll passes to the same method, and
 * computeScroll then eases the offset back to zero. setCurrentItem needs an adapter already set.
 */
package com.app.ulocal.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.app.ulocal.R;
import com.app.ulocal.wheel.adapters.WheelViewAdapter;

/**
 * Vertical wheel showing the current item in the middle with neighbours above and below. Dragging
 * or flinging moves through the items; the wheel then settles on the item nearest the middle.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	// Items kept on each side of the current one, one more than shown so a scroll never uncovers a gap
	private static final int SIDE_ITEMS = VISIBLE_ITEMS / 2 + 1;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	// Distance in pixels the current item is drawn below the middle
	private int scrollingOffset;
	// Off-screen column of the item views drawn by onDraw
	private final LinearLayout itemsLayout;
	/**
	 * Slot i holds the item at currentItem - SIDE_ITEMS + i. With 5 visible items SIDE_ITEMS is 3,
	 * so 7 slots cover currentItem-3 to currentItem+3, and the middle slot 3 is the current item.
	 */
	private final View[] itemViews = new View[SIDE_ITEMS * 2 + 1];
	private final Drawable background, centerDrawable;
	private final Scroller scroller;
	private final VelocityTracker velocityTracker = VelocityTracker.obtain();
	private final int minFlingVelocity;
	private int lastScrollerY;
	private float lastTouchY;
	private boolean touching;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		background = getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Clamps the index into 0..count-1: index 12 with 10 items gives 9, and with 0 items min
		// gives -1, which max turns into 0.
		currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		rebuildItems();
		invalidate();
	}

	private void rebuildItems() {
		itemsLayout.removeAllViews();
		for (int i = 0; i < itemViews.length; i++) {
			int index = currentItem - SIDE_ITEMS + i;
			// Positions past either end get the adapter's empty item, so the first and last items
			// still have blank neighbours in their slots.
			if (index >= 0 && index < viewAdapter.getItemsCount())
				itemViews[i] = viewAdapter.getItem(index, itemViews[i], itemsLayout);
			else
				itemViews[i] = viewAdapter.getEmptyItem(itemViews[i], itemsLayout);
			itemsLayout.addView(itemViews[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		layoutItems(getWidth());
	}

	private void layoutItems(int width) {
		// A width of 0, as before the first layout, lets the column take its natural width; any
		// other width is forced on it.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		return itemsLayout.getMeasuredHeight() / itemViews.length;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures the column at its natural width first, so the wheel can ask for that width and
		// five item heights. It then measures again at the width actually granted.
		layoutItems(0);
		int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
		layoutItems(width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		int itemHeight = getItemHeight();
		int top = (getHeight() - itemHeight) / 2;
		canvas.save();
		// Puts slot SIDE_ITEMS, the current item, in the middle band. For example, a height of 500
		// with an item height of 100 gives top 200, and with offset 0 the column starts at 200 -
		// 300 = -100.
		canvas.translate(0, top + scrollingOffset - SIDE_ITEMS * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();
		centerDrawable.setBounds(0, top, getWidth(), top + itemHeight);
		centerDrawable.draw(canvas);
	}

	/**
	 * Moves the items down by dy pixels (up when negative), switching the current item each time
	 * a neighbour passes the middle; stops at the first and last item.
	 */
	private void scrollItems(int dy) {
		int itemHeight = getItemHeight();
		int oldItem = currentItem;
		scrollingOffset += dy;
		// Each pass trades one item height of drift for a neighbour. With an item height of 100,
		// an offset of 80 becomes -20 with the previous item current, while 170 takes two passes
		// and ends at -30.
		while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			currentItem--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			currentItem++;
			scrollingOffset += itemHeight;
		}
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (currentItem != oldItem)
			rebuildItems();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null)
			return false;
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			// Advances only by the whole pixels applied, so the fraction dropped by the int cast
			// carries into the next move.
			lastTouchY += dy;
			scrollItems(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.clear();
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				// Starts at 0 with a practically unbounded range. computeScroll turns each
				// position change into an item scroll, and scrollItems stops the fling at the
				// ends.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Runs a fling, then settles the nearest item in the middle.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollItems(y - lastScrollerY);
			lastScrollerY = y;
			invalidate();
		} else if (!touching && scrollingOffset != 0) {
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			invalidate();
		}
	}
}
