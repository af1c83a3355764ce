/*
 * Hosts a transparent OpenGL ES 1.x surface that draws a fixed 360 by 450 design area, scaled to
 * fit the screen, and leaves subclasses to supply draw and onScreenChanged. The constructor
 * configures the surface and subscribes to show and hide events. Those events, along with onPause
 * and onResume, flip the shared canDraw flag. On each surface size change, onSurfaceChanged sets a
 * top-left pixel projection, computes scale and a centred rect, and passes that rect to
 * onScreenChanged. onDrawFrame clears every frame but calls draw only while canDraw is true.
 */
package baseapp.gphone.main.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;

import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseGLViewController extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Design area in surface pixels, recomputed in onSurfaceChanged; it is null until the first
	 * size change.
	 */
	protected Rect rect;
	/**
	 * Gates draw in onDrawFrame; it is written by event handlers and lifecycle calls and read on
	 * the render thread.
	 */
	protected boolean canDraw = false;
	/**
	 * Design-units-to-pixels factor: the smaller of the width and height ratios, so the whole
	 * design area fits on screen.
	 */
	protected float scale;
	protected int screenWidth, screenHeight;
	
	protected static final int ORIGINAL_WIDTH_PORTRAIT = 360;
	/**
	 * Evaluates to 360 * 450 / 360 = 450, so both orientations use a 360 by 450 design area.
	 */
	protected static final int ORIGINAL_HEIGHT_PORTRAIT = ORIGINAL_WIDTH_PORTRAIT * 450 / 360;
	
	protected static final int ORIGINAL_WIDTH_LANDSCAPE = 360;
	protected static final int ORIGINAL_HEIGHT_LANDSCAPE = ORIGINAL_HEIGHT_PORTRAIT;
	
	public BaseGLViewController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// GLSurfaceView requires the config chooser to be set before setRenderer and setRenderMode
		// after it. The alpha channel and the RGBA holder format let views beneath show through
		// the cleared pixels of this on-top surface.
		setZOrderOnTop(true);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);  
		getHolder().setFormat(PixelFormat.RGBA_8888); 
		setRenderer(this);
		// Frames are drawn only on request or on surface changes, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		setClickable(true);
		
		HandlerEventRegistry.addHandler(EventDict.GameViewWillShow, new EventHandler()
		{
			@Override
			public void onEvent(Object who, Object data)
			{
				canDraw = true;
			}
		});
		
		HandlerEventRegistry.addHandler(EventDict.GameViewWillHide, new EventHandler()
		{
			@Override
			public void onEvent(Object who, Object data)
			{
				canDraw = false;
			}
		});
	}
	
	/**
	 * Called on the render thread after each surface size change, with the new design rect; scale
	 * is already updated when it runs.
	 */
	public abstract void onScreenChanged(Rect bdRect);
	
	@Override
	public void onPause()
	{
		canDraw = false;
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		canDraw = true;
		super.onResume();
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The clear comes before the canDraw check, so a disabled view shows a fully transparent
		// frame instead of stale content.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		if(canDraw == false)
			return ;

		long now = SystemClock.uptimeMillis();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// This overrides the blend mode set in onSurfaceCreated on every frame, so draw always
		// gets standard alpha blending.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		draw(gl);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
		// Milliseconds spent in draw, which are passed to D.g.
		long delta = SystemClock.uptimeMillis() - now;
		
		D.g("RenderTime:" + delta);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// A zero height is raised to 1, so the viewport is never zero pixels high.
		if(h == 0)
		{
			h = 1;
		}
		
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Maps one unit to one pixel, with the origin at the top left and y growing downward.
		gl.glOrthof(0, w, h, 0, 1.0f, -1.0f);
		
		int orientation = getContext().getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Example: a 1280x720 surface gives scaleX 3.56 and scaleY 1.6, so scale is 1.6. The
			// area is then 576x720 and rect is (352, 0, 928, 720): centred horizontally and pinned
			// to the top.
			screenWidth = w;
			screenHeight = h;
			
			float scaleX = screenWidth / (float)ORIGINAL_WIDTH_LANDSCAPE;
			float scaleY = screenHeight / (float)ORIGINAL_HEIGHT_LANDSCAPE;
			float scale = scaleX > scaleY ? scaleY : scaleX;
			
			this.scale = scale;
			int displayWidth = (int)(ORIGINAL_WIDTH_LANDSCAPE * scale);
			int displayHeight = (int)(ORIGINAL_HEIGHT_LANDSCAPE * scale);
			int x = (screenWidth - displayWidth) / 2;
			rect = new Rect(x, 0, x + displayWidth, displayHeight);
		}
		else if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Example: a 720x1280 surface gives scaleX 2 and scaleY 2.84, so scale is 2 and rect
			// is (0, 0, 720, 900).
			screenWidth = w;
			screenHeight = h;
			
			float scaleX = screenWidth / (float)ORIGINAL_WIDTH_PORTRAIT;
			float scaleY = screenHeight / (float)ORIGINAL_HEIGHT_PORTRAIT;
			float scale = scaleX > scaleY ? scaleY : scaleX;
			
			this.scale = scale;
			int displayWidth = (int)(ORIGINAL_WIDTH_PORTRAIT * scale);
			int displayHeight = (int)(ORIGINAL_HEIGHT_PORTRAIT * scale);
			int x = (screenWidth - displayWidth) / 2;
			rect = new Rect(x, 0, x + displayWidth, displayHeight);
		}
		
		// For any other orientation value, the fields keep their earlier results, and the earlier
		// rect is passed on.
		onScreenChanged(rect);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Uses clockwise front faces, no depth test even though a 16-bit depth buffer is
		// requested, and a fully transparent clear colour.
		gl.glFrontFace(GL10.GL_CW);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0f, 0f, 0f, 0f);
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	/**
	 * Called each drawn frame on the render thread, with texturing and alpha blending enabled and
	 * the modelview matrix reset to identity.
	 */
	public abstract void draw(GL10 gl);
}
