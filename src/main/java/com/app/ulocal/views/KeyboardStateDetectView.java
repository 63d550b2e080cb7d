/*
 * A LinearLayout that inflates a given layout into itself and, on each measure pass, guesses
 * whether the soft keyboard is showing. It compares the height it is offered with its current
 * height and with the first nonzero height it had. It reports the guess to the listener as
 * View.VISIBLE or View.GONE.
 */
package com.app.ulocal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ulocal.utils.Logger;

public class KeyboardStateDetectView extends LinearLayout{

	private int firstActualSize;
	/**
	 * Called without a null check on each measure pass, so it must be set before the view is first
	 * measured.
	 */
	private KeyboardStateListener keyboardStateListener;

	public KeyboardStateDetectView(Context context, int layout, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layout, this);
	}
	
	public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener)
	{
		this.keyboardStateListener = keyboardStateListener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{

		Log.d("Search Layout", "Handling Keyboard Window shown");
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		Logger.debug("proposedheight"+proposedheight);
		final int actualHeight = getHeight();
		Logger.debug("actualHeight"+actualHeight);

		// Before the first layout, getHeight() is 0, so the reference is taken again on later
		// passes until a real height appears.
		if (firstActualSize == 0) firstActualSize = actualHeight;  // first maximum actual size
		Logger.debug("firstActualSize"+firstActualSize);
		// Example: reference 1000, current 1000, offered 600 reports VISIBLE; reference 1000,
		// current 600, offered 1000 reports GONE.
		if (firstActualSize == actualHeight)
		{
			/** keyboard is hidden or visible as window size has not changed */
			if((actualHeight != proposedheight) && (actualHeight != 0))
			{
				/** keyboard is visible  */
				keyboardStateListener.onKeyboardState(View.VISIBLE);
			}
			else
			{
				/** keyboard is hidden  */
				keyboardStateListener.onKeyboardState(View.GONE);		
			}
		}
		else
		{
			/** window size has changed keyboard may be visible or hidden **/
			if(actualHeight >= proposedheight)
			{
				keyboardStateListener.onKeyboardState(View.VISIBLE);
				Logger.debug("keyboard is shown");
			}
			else
			{
				keyboardStateListener.onKeyboardState(View.GONE);
				Logger.debug("keyboard is hidden");		
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}



	public interface KeyboardStateListener 
	{
		abstract public void onKeyboardState(int visibility);
	}
}
