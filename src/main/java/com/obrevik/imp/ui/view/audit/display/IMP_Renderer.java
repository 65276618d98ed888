package com.obrevik.imp.ui.view.audit.display;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * On a click, draws the ID colors, picks, then clears and draws the normal frame over them, so ID
 * colors never reach the screen.
 */
public class IMP_Renderer implements GLSurfaceView.Renderer{

	private List<IDisplayable> displayableObjects;
	private Transformation mTransformation;
    private static final int NOTHING = 999999;    
	int selected = NOTHING;
	Context context;
		
	/**
	 * Set by the view on a click and reset by the frame that takes it, so each click is handled at
	 * most once.
	 */
	public volatile boolean onClick = false;			// Informacja o zdarzeniu kliknięcia				
			
	public IMP_Renderer(Context context){
	super();
	this.context = context;
	displayableObjects = null;
	onClickListener = null;
	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Dithering would change the ID colors that picking reads back.
        gl.glDisable(GL10.GL_DITHER);

         gl.glClearColor(.156f, .156f, .156f, 0);
        
        //tutaj przekazuje gl do Transformacji, ponieważ tutaj dostepne jest GL10
        mTransformation.setGl(gl);
        
        
        
	}
	

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        mTransformation.setSurfaceParams(width, height);        
       
        /*
         * Set our projection matrix. This doesn't have to be done each time we
         * draw, but usually a new projection needs to be set when the viewport
         * is resized.
         */
        
        gl.glMatrixMode(GL10.GL_PROJECTION);
        
        gl.glLoadMatrixf(mTransformation.getProjectionMatrix(), 0);
        
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		if(onClick){
			onClick = false;
						
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);	
			
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadMatrixf(mTransformation.getProjectionMatrix(), 0);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadMatrixf(mTransformation.getModelViewMatrix(), 0);
			
			for(IDisplayable d : displayableObjects){
				d.displayOnBackBuffer(gl);
	        }	  
			
			mTransformation.displayPivotPoint(gl);	//just to check if the pivot point is concordant with actX and actY
	        
			//set gl to mTransformation
			mTransformation.setGl(gl);
			
			// Picking runs only when actX/actY differ from prevX/prevY.
			if(mTransformation.prevX != mTransformation.actX || mTransformation.prevY != mTransformation.actY){

				selected = mTransformation.doSelect();			
				
				if(onClickListener != null){
					// The listener receives the color read back, which Auditorium.getObjectForRGB
					// maps to an object.
					onClickListener.onClick(mTransformation.doSelectRGB());
				}
			}
							
		}
	
		
		// Erases the ID-colored pass before the visible frame is drawn.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);	
        
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(mTransformation.getProjectionMatrix(), 0);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadMatrixf(mTransformation.getModelViewMatrix(), 0);
        
		for(IDisplayable d : displayableObjects){
			d.display(gl);
        }	        

        gl.glFlush();
        
        
	}
    
    public void setDisplayableObjects(List<IDisplayable> displayableObjects){
    	this.displayableObjects = displayableObjects;
    }
    
    public void setTransformation(Transformation mTransformation){
    	this.mTransformation = mTransformation;
    }
	
	private OnClickListener onClickListener;
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}


	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		
	}


	/**
     * <p>Interface definition for a callback to be invoked when a view is
     * clicked.</p>
     */
	public interface OnClickListener{
		void onClick(int[] rgb);
	}

}
