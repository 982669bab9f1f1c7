package com.solrito.turfwars;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Full-screen overlay that slides a fading arrow up to a target point and then bobs it there. All
 * drawing goes into overlayBitmap, which is set as the background. Every touch is consumed and
 * forwarded to MainActivity.
 */
public class TutorialHintView extends RelativeLayout
{
	public boolean						active;
	public TextView						hintTextView;
	public Path    						arrowPath;
	public float   						arrowHeight;
	public float   						arrowWidth;
	public float   						targetX;
	public float   						targetY;
	public Paint   						gradientPaint;
	public Paint   						clearPaint;
	public Matrix  						matrix;
	public Bitmap  						overlayBitmap;
	public Canvas  						overlayCanvas;
	public long    						startTime;
	public long    						delay;
	public long    						duration;
	public long    						holdStart;

	public TutorialHintView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		//create a layout filling the entire parent, all drawing is to the member overlayBitmap
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int color = getResources().getColor(R.color.red_text);
		active    = false;
		targetX   = 0;
		targetY   = 0;
		
		//create the drawing surface for the overlay bitmap
		overlayCanvas   = new Canvas();

		//add a child to display
		hintTextView = new TextView(context);
		hintTextView.setTextColor(Color.WHITE);
		addView(hintTextView);
		
		// Create a single instance of the Path object to be used.
		arrowWidth  = 70f;
		arrowHeight = 200f;
		arrowPath   = new Path();
		// Tip at (35, 0); the head spans the full 70 px width down to y 50, and the shaft runs
		// from x 17.5 to 52.5 down to y 200.
		arrowPath.moveTo(arrowWidth*.5f, 0f);
		arrowPath.lineTo(0f, arrowHeight*.25f);
		arrowPath.lineTo(arrowWidth*.25f, arrowHeight*.25f);
		arrowPath.lineTo(arrowWidth*.25f, arrowHeight);
		arrowPath.lineTo(arrowWidth*.75f, arrowHeight);
		arrowPath.lineTo(arrowWidth*.75f, arrowHeight*.25f);
		arrowPath.lineTo(arrowWidth, arrowHeight*.25f);
		arrowPath.lineTo(arrowWidth*.5f, 0f);
		arrowPath.close();

		// Create a matrix to be reused, this matrix will be used to move the arrow to the target
		matrix = new Matrix();

		// Set up the paint that will be used to create the gradient
		gradientPaint = new Paint();

		//gradient color should start at theme color, and end fully transparent
	    int[] colors 	   = new int[] {color, (color & 0x00FFFFFF)};
	    float[] positions  = new float[] {0, 1};
		// Same RGB with alpha cleared, so the arrow fades from opaque at the tip (y 0) to
		// transparent at the tail (y 200).
		LinearGradient lg  = new LinearGradient(arrowWidth*.5f, 0, arrowWidth*.5f, arrowHeight, colors, positions, Shader.TileMode.CLAMP);
		gradientPaint.setShader(lg);
		
		//setup the clear paint for use on the overlay part
		clearPaint   = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void show(final long delay, final long duration, final Point target)
	{
		// Must run after layout; a zero width or height makes createBitmap throw.
		overlayBitmap    = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		overlayCanvas.setBitmap(overlayBitmap);
		
		setBackground(new BitmapDrawable(getContext().getResources(), overlayBitmap));
		
		// Calculate the target the arrow will point at
		targetX = target.x;
		targetY = target.y;

		// Record the start time so we can calculate the progress of the animation.
		// Anything before this time is ignore and the arrow is not drawn.
		startTime = System.currentTimeMillis();

		this.delay    = delay;
		this.duration = duration;
		holdStart     = 0;
		active        = true;
		postInvalidate();
	}

	public void hide()
	{
		active = false;
		if(overlayBitmap != null)
		{
			overlayBitmap.recycle();
			overlayBitmap    = null;
		}
		// The canvas is made once in the constructor and kept, so a later show can draw again.
		overlayCanvas.setBitmap(null);
		setBackground(null);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Get the current time and calculate the progress.
		long now  			= System.currentTimeMillis();
		long elapsed 		= now-startTime;
		float progress 		= 0;
		long holdElapsed 	= 0;
		if(elapsed >= delay)
		{
			//delay completed
			elapsed -= delay;
			
			//clear the arrow area in the overlay bitmap.
			overlayCanvas.drawRect(0, 0, arrowWidth, arrowHeight, clearPaint);
			
			if(elapsed < duration)
			{
				// The animation is currently playing, use the elapsed time to determine the progress
				progress = Math.max(0, 1-(((float)elapsed/duration)));
				// progress falls from 1 to 0 and is scaled by view height. With height 1000,
				// halfway through gives 500 plus 50, so the arrow tip sits 550 px below the
				// target.
				progress *= getHeight();

				//the goal is to start the arrow off the screen and animate it to the bounce height on the Y axis 
				progress += (arrowHeight*0.25f);
			}
			else
			{
				//hold start on first pass
				if(holdStart > 0)
				{
					//get current hold duration
					holdElapsed = System.currentTimeMillis() - holdStart;
				}
				else
				{
					// The hold clock starts on the first frame after the slide, when holdElapsed
					// is 0. The offset 50 * (sin(pi*(t-1)) + 1) starts at 50, matching the slide's
					// end, dips to 0 at 0.5 s and peaks at 100 at 1.5 s, a 2 s cycle.
					holdStart = System.currentTimeMillis();
				}

				//update how far to make the bounce 
				progress = (arrowHeight*0.25f) * (float)(Math.sin(Math.PI * (((holdElapsed)/1000.0) - 1.0)) + 1.0);
			}
			
			//add the positive offset to the Y to bring it into view
			matrix.setTranslate(targetX, targetY+progress);

			// Set the matrix as the current transformation matrix that
			// will be applied to anything drawn afterwards.
			overlayCanvas.setMatrix(matrix);

			// Finally draw the arrow path to the canvas using the gradient paint.
			overlayCanvas.drawPath(arrowPath, gradientPaint);
		}
		
		// Redraws about every 17 ms, roughly 60 frames a second, until hide clears active.
		if(active)
		{
			// If the animation is still running then invalidate the whole
			// view so that the onDraw() method is called again.
			postInvalidateDelayed(17);
		}
	}

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) 
	{
	    if(changed)
	    {
			//position relative to the view size
			hintTextView.setX(getWidth()*.05f);
			hintTextView.setY(getHeight()*0.1f);

			//scale based on the SMALLER dimension
			hintTextView.setTextSize(Math.min(getWidth(), getHeight())*0.03f);

			//set the shadow layer, 25% of the size of the font
			hintTextView.setShadowLayer(Math.min(20, hintTextView.getTextSize()*0.25f), 0, 1, Color.BLACK);

			LayoutParams layoutParams = new LayoutParams((int)(getWidth()*0.6f), LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			hintTextView.setLayoutParams(layoutParams);
	    }
	    
	    //lay out the text view
	    hintTextView.layout(l, t, r, b);

    } 

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		//forward all touches to the main activity
		Activity main = MainActivity.getInstance();
		if(main != null)
		{
			main.dispatchTouchEvent(ev);
		}
		// Returning true marks every touch consumed, so nothing below this overlay receives it.
		return true;
	}

    public void setTutorialText(String text)
	{
		hintTextView.setText(text);
	}
	
}
