/*
 * Shows the displayable list through an IMP_Renderer and turns touches into pan, pinch zoom and
 * click. One finger moves the shared Transformation by each move's delta, and two fingers zoom
 * about their midpoint. A lift after little total movement stores the lift point and sets the
 * renderer's click flag, which the next frame uses to pick. The list is shared by reference with
 * the renderer, so add and clear change what is drawn.
 */
package com.obrevik.imp.ui.view.audit.display;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

public class IMP_GLSurfaceView extends GLSurfaceView {
	private List<IDisplayable> displayableObjects;
	private Transformation mTransformation;

	private float mZoomCoefficient;
	// min and max scale for clipping scaleFactor
	static final float mMinScale = 1.0f;
	static final float mMaxScale = 100.0f;

	float xTrans = 0;
	
	int mode = NONE;
	IMP_Renderer mRenderer;
	
	static final int NONE = 0;
	static final int ZOOM = 1;
	static final int DRAG = 2;

	public IMP_GLSurfaceView(Context context, List<IDisplayable> displayableObjects) {
		super(context);

		mRenderer = new IMP_Renderer(getContext());

		this.displayableObjects = displayableObjects;
		 
		mTransformation = new Transformation();
		mTransformation.setGlHeight(1107);

		// 8 bits each for red, green, blue and alpha with no depth or stencil buffer, matching the
		// unsigned-byte colors the displayables write.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(mRenderer);
		mRenderer.setDisplayableObjects(displayableObjects);
		mRenderer.setTransformation(mTransformation);
		
	}

	public void addDisplayableObject(IDisplayable object) {
		this.displayableObjects.add(object);
	}

	public void clear() {
		this.displayableObjects.clear();
	}	
	
	PointF mScaleMidPoint = new PointF();	
	float mPreviousDist = 1f;	
	float mPreviousX = 0f;
	float mPreviousY = 0f;
	float mScale = 1f;
	float mScaleOld = 1f;
	float mPreviousScale = 1f;
	
	float moveX = 0f;
	float moveY = 0f;
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {		
    	super.onTouchEvent(event);    	

		final float x = event.getX();
		final float y = event.getY();
		
		mZoomCoefficient = mTransformation.getZoomCoefficient();
		
		// Masking strips the pointer index, so a second finger's down and up match the POINTER
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {


		case MotionEvent.ACTION_DOWN:
			mode = DRAG;			
			mPreviousX = x;
			mPreviousY = y;
			
			break;

			
		case MotionEvent.ACTION_POINTER_DOWN:
			mPreviousDist = spacing(event);			
			
			// a second touch rules out a click
			moveX = 26f;
			
			// Zoom starts only when the fingers are more than 10 pixels apart; otherwise the mode
			// stays as it was.
			if (mPreviousDist > 10f) {
				
				midPoint(mScaleMidPoint, event);
				mTransformation.setPivotForScale(mScaleMidPoint.x, mScaleMidPoint.y);
				mode = ZOOM;
				
			}
			break;

			
		case MotionEvent.ACTION_UP:

			if(mode != ZOOM){
				
				// The renderer compares this lift position with prevX/prevY to decide whether to
				// pick, so it is written before the click flag.
				mTransformation.actX = x;
				mTransformation.actY = y;
				
				// A click needs less than 25 pixels of total drag on each axis; the 26 set by a
				// second finger always fails this.
				if(Math.abs(moveX) < 25f && Math.abs(moveY) < 25f){
					mRenderer.onClick = true;			
				}
				
				Log.i("ActionUP", "x: " + x + " y: " + y);				

				moveX = 0f;
				moveY = 0f;
			}
			// falls through

			
		case MotionEvent.ACTION_POINTER_UP:
			// Every lift ends the gesture and keeps the current scale as the base for the next
			// pinch.
			mode = NONE;			
			mPreviousScale = mScale;
			break;

			
		case MotionEvent.ACTION_MOVE:

			if (mode == ZOOM) {

				float newDist = spacing(event);
				if (newDist > 10f) {

					// Scale is relative to the pinch start, then clamped to 1 through 100 times
					// the zoom coefficient; e.g. base 2, start distance 100 and current 150 give
					// 3.
					mScale = (mPreviousScale * newDist / mPreviousDist);
					if (mScale < mMinScale)
						mScale = mMinScale;

					if (mScale > mMaxScale * mZoomCoefficient)
						mScale = mMaxScale * mZoomCoefficient;

					Log.i("surfaceview", "mScale: " + mScale);

					// doScale gets the step since the last applied scale, e.g. 3 after 2.5 passes
					// 1.2, so repeated moves compose to the clamped total.
					mTransformation.doScale(mScale / mScaleOld);

					mScaleOld = mScale;
				}

			} else if (mode == DRAG) {
				// Deltas from the previous event keep translation incremental, while moveX and
				// moveY add them up for the click test.
				float dx = x - mPreviousX;
				float dy = y - mPreviousY;
				mTransformation.doTranslate(dx, dy);
				mPreviousX = x;
				mPreviousY = y;
				
				moveX+= dx;
				moveY+=dy;
				
			}
			break;
			
		}
		return true;
	}
    
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
     }
    
    private void midPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
     }
    
    public void setOnClickListener(IMP_Renderer.OnClickListener listener){
    	mRenderer.setOnClickListener(listener);
    }
    
	public Transformation getmTransformation() {
		return mTransformation;
	}
    
}
