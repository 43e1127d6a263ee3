/*
 * A TextView used as an icon button that draws in a font from the app font manager and dims its
 * text with a color filter while pressed or disabled. The font comes from the fontName attribute,
 * defaulting to the icon font. setOnClickListener records whether a listener exists, so
 * onTouchEvent dims only buttons that respond to clicks, and setEnabled applies or clears the dim
 * only when the enabled state actually changes.
 */
package org.torvitia.generic.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.torvitia.generic.AndroidUtils;
import org.torvitia.generic.R;
import org.torvitia.generic.VgrApp;

public class VectorImageButton extends TextView {

	/**
	 * Set by setOnClickListener; true only while a non-null listener is installed.
	 */
	public boolean hasOnClickListener = false;
	
	public VectorImageButton(Context context) {
		super(context);
		init(); 
	}

	public VectorImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VectorImageButton);
		String val;
		val = array.getString(R.styleable.VectorImageButton_fontName);
		array.recycle();
		
		// In the layout editor the constructor stops before it reaches the app font manager.
		if (isInEditMode()) {
			return;
		}
		
		// No fontName selects the icon font; roboto keeps the default typeface; any other value is
		// looked up by name.
		if (AndroidUtils.isNullOrEmptyStr(val)) {
			init();
		} else if (!val.equals("roboto")) {
			setTypeface(VgrApp.getFontManager()
			        .getFontFace(val));
		}
		
	}

	public VectorImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VectorImageButton);
		String val;
		val = array.getString(R.styleable.VectorImageButton_fontName);
		array.recycle();
		
		if (isInEditMode()) {
			return;
		}
		
		if (AndroidUtils.isNullOrEmptyStr(val)) {
			init();
		} else {
			if (!val.equals("roboto")) {
				setTypeface(VgrApp.getFontManager()
				        .getFontFace(val));
			}
		}
		
	}
	
	/**
	 * Sets the app icon font
	 */
	public void init() {
			setTypeface(VgrApp.getFontManager()
			        .getFontFace("vgr-app-icons"));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Dims only enabled buttons that have a click listener. Release or cancel clears the filter
	    // on any enabled button.
	    if (event.getAction() == MotionEvent.ACTION_DOWN &&
	    		hasOnClickListener && isEnabled()) {
	    	// Multiplies each color channel by 0x88/0xFF, about 0.53, and adds nothing, darkening
	    	// the text.
	    	getPaint().setColorFilter(new LightingColorFilter(0xFF888888, 0x000000));
			invalidate();
	    } else if ((event.getAction() == MotionEvent.ACTION_UP
	    		|| event.getAction() == MotionEvent.ACTION_CANCEL) &&
	    		isEnabled()) {
	    	getPaint().setColorFilter(null);
			invalidate();
	    }
		return super.onTouchEvent(event);
	}
	
    // Reset the color filter after button actually has been enabled/disabled
    @Override
    public void setEnabled(boolean enable) {
    	// Skipping unchanged states keeps a redundant enable call from clearing the dim of a
    	// button that is being pressed.
    	if (enable == isEnabled()) {
    		return;
    	}
    		
    	super.setEnabled(enable);
		if (enable) {
			getPaint().setColorFilter(null);
		} else {
			getPaint().setColorFilter(new LightingColorFilter(0xFF888888, 0x000000));
		} 
		invalidate();
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	hasOnClickListener =  l != null;
    	super.setOnClickListener(l);
    }
}
