/*
 * The content is added last and each menu at index 0, so the menus draw beneath it; only the
 * content's translationX moves, and show sets it at once, without animation. Touches pass through
 * dispatchTouchEvent, which feeds the velocity tracker, then onInterceptTouchEvent, which takes
 * the gesture once it becomes a horizontal drag, then onTouchEvent, which drags within bounds and
 * settles on release. shownMenu is the one state that layout, cancel and the listeners all read.
 */
package com.app.ulocal.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the content above a menu on each side. Showing a menu moves the content aside by the
 * menu width (view width less the behind offset) and uncovers that menu; the other one is GONE.
 */
public class SlidingMenu extends ViewGroup {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View content, menu, secondaryMenu;
	// The menu shown, null while the content covers everything.
	private View shownMenu;
	// 0 menu on the left, 1 menu on the right, 2 menu left and secondary menu right.
	private int mode;
	// 0 drags start near an edge only, 1 anywhere on the content.
	private int touchModeAbove;
	private int behindOffset, shadowWidth;
	private float fadeDegree;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;
	private final Paint fadePaint = new Paint();
	private final GradientDrawable leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0, 0x66000000 });
	private final GradientDrawable rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0, 0x66000000 });
	private final VelocityTracker velocityTracker = VelocityTracker.obtain();
	private final int touchSlop, minFlingVelocity, edgeMargin;
	private float downX, downY, startX;
	private boolean dragging, downOnOpenContent;

	public SlidingMenu(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// This is 48 density-independent pixels; at density 2.0 the edge zone is 96 px on each
		// side.
		edgeMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view);
	}

	public void setMenu(View view) {
		menu = putBehind(menu, view);
	}

	public void setSecondaryMenu(int layoutResId) {
		secondaryMenu = putBehind(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutResId, null));
	}

	private View putBehind(View old, View view) {
		if (old != null)
			removeView(old);
		// Only a view that is already the shown menu stays visible; any other starts hidden until
		// show or a drag uncovers it.
		view.setVisibility(view == shownMenu ? VISIBLE : GONE);
		addView(view, 0);
		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	public void showContent() {
		show(null);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return shownMenu != null;
	}

	/**
	 * The menu on the given side: 1 left, -1 right, 0 none.
	 */
	private View menuOnSide(int side) {
		// In mode 0 the left side holds menu and the right side holds nothing; mode 1 puts menu on
		// the right; mode 2 has menu on the left and secondaryMenu on the right. Side 1 means the
		// content has moved right, uncovering the left side.
		if (side > 0)
			return mode != 1 ? menu : null;
		if (side < 0)
			return mode == 1 ? menu : mode == 2 ? secondaryMenu : null;
		return null;
	}

	private int sideOf(View view) {
		if (view == null)
			return 0;
		return view == menuOnSide(1) ? 1 : view == menuOnSide(-1) ? -1 : 0;
	}

	private int menuWidth() {
		// With a width of 1080 and behindOffset 200, a menu is 880 px wide.
		return getWidth() - behindOffset;
	}

	private void show(View view) {
		// Asking for a menu with no side, such as showSecondaryMenu in mode 0, shows the content
		// instead.
		if (sideOf(view) == 0)
			view = null;
		View old = shownMenu;
		shownMenu = view;
		moveContent(sideOf(view) * menuWidth(), view);
		// Listeners fire only on a change: showing the shown menu again fires nothing, and
		// switching straight from one menu to the other fires only onOpened.
		if (view != old) {
			if (view != null && onOpenedListener != null)
				onOpenedListener.onOpened();
			else if (view == null && onClosedListener != null)
				onClosedListener.onClosed();
		}
	}

	private void moveContent(float x, View visibleMenu) {
		// Only the uncovered menu stays VISIBLE, so the other side's menu never shows in the gap.
		if (menu != null)
			menu.setVisibility(menu == visibleMenu ? VISIBLE : GONE);
		if (secondaryMenu != null)
			secondaryMenu.setVisibility(secondaryMenu == visibleMenu ? VISIBLE : GONE);
		if (content != null)
			content.setTranslationX(x);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null)
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int menuWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
		if (menu != null)
			menu.measure(menuWidthSpec, heightSpec);
		if (secondaryMenu != null)
			secondaryMenu.measure(menuWidthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		if (content != null)
			content.layout(0, 0, width, height);
		View left = menuOnSide(1), right = menuOnSide(-1);
		if (left != null)
			left.layout(0, 0, left.getMeasuredWidth(), height);
		if (right != null)
			right.layout(width - right.getMeasuredWidth(), 0, width, height);
		// While dragging, the finger owns the position; otherwise the translation is reapplied for
		// the new width, for example after the view is resized.
		if (!dragging && content != null)
			content.setTranslationX(sideOf(shownMenu) * menuWidth());
	}

	/**
	 * Fades the uncovered part of a menu and draws the shadow at the content's edge.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float x = child.getTranslationX();
		if (child == content && x != 0) {
			int width = getWidth();
			// The edge is the content's left side when it is shifted right and its right side when
			// it is shifted left: width 1080 and x -880 give 200.
			int edge = (int) (x > 0 ? x : width + x);
			// The fade weakens as the menu opens: fadeDegree 0.5 at x 440 of 880 gives alpha 255 ×
			// 0.5 × 0.5 = 63, and a fully open menu gets no fade.
			fadePaint.setColor(Color.argb((int) (255 * fadeDegree * Math.max(0, 1 - Math.abs(x) / menuWidth())), 0, 0, 0));
			if (x > 0) {
				canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
				leftShadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
				leftShadow.draw(canvas);
			} else {
				canvas.drawRect(edge, 0, width, getHeight(), fadePaint);
				rightShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
				rightShadow.draw(canvas);
			}
		}
		// Runs before the content itself draws and after the menus, which come earlier in child
		// order, so the fade covers only the menu area and the shadow meets the content's edge.
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			velocityTracker.clear();
		velocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = content.getTranslationX();
			dragging = false;
			// While a menu shows, touches on the content are kept here: a tap closes the menu.
			downOnOpenContent = shownMenu != null && downX >= startX && downX < startX + getWidth();
			// Returning true takes the gesture from the content's children, so the tap reaches
			// onTouchEvent instead of the content's own views.
			return downOnOpenContent;
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		}
		return false;
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// With width 1080 and a 96 px margin, a closed menu in touch mode 0 starts a drag from x
		// 50 but not from x 500; while a menu shows, any horizontal move counts.
		if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)
				&& (shownMenu != null || touchModeAbove == 1 || downX < edgeMargin || downX > getWidth() - edgeMargin))
			dragging = true;
		// Once set, dragging stays true until up or cancel, so every later move is kept here.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				float x = startX + ev.getX() - downX;
				// A drag that starts with a menu shown can only close it.
				float min = startX <= 0 && menuOnSide(-1) != null ? -menuWidth() : 0;
				float max = startX >= 0 && menuOnSide(1) != null ? menuWidth() : 0;
				// In mode 2, starting closed, the range is -880 to 880; starting with the left
				// menu open (startX 880) it is 0 to 880, so the drag cannot reach the right menu.
				x = Math.max(min, Math.min(max, x));
				moveContent(x, menuOnSide((int) Math.signum(x)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int side = (int) Math.signum(content.getTranslationX());
				if (Math.abs(velocity) > minFlingVelocity) {
					// A fling opens the menu it uncovers, or closes the one it covers.
					int direction = (int) Math.signum(velocity);
					// With the content at +300, a fling right opens the left menu and a fling left
					// closes it; a drag from an open menu that came back to 0 closes on any fling.
					side = side == direction || (side == 0 && startX == 0) ? direction : 0;
				} else if (Math.abs(content.getTranslationX()) < menuWidth() / 2) {
					side = 0;
				}
				show(menuOnSide(side));
			} else if (downOnOpenContent) {
				showContent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// shownMenu does not change while dragging, so this snaps back to the state before the
			// drag and fires no listener.
			show(shownMenu);
			break;
		}
		return true;
	}
}
