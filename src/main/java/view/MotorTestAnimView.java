/*
 * Draws an arc with a gradient stroke on a transparent surface above the window, and can spin it
 * on a background thread. surfaceChanged resets the angles to the base values, sizes the stroke,
 * bounds and gradient from the measured width, and draws the first frame. start2 runs
 * AnimationLoop, which steps both angles each frame and redraws through drawFrame. stop ends the
 * loop and redraws the base arc. The angle fields are shared between the UI thread and the
 * animation thread.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.resources.Styleable;

import app.device.DeviceUtils;

public class MotorTestAnimView extends SurfaceView {

	private int startAngleBase;
	private int sweepAngleBase;
	
	private int startAngle;
	private int sweepAngle;
    
	private int width;
    
    private Paint paint;
    private RectF arcRect;
    private LinearGradient gradient;
    private boolean reverse;
        
    private SurfaceHolder holder;
    
	/** The thread that animates the arc */
    private AnimationLoop animationLoop;
    
	public MotorTestAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleable.MOTOR_TEST_ANIM_VIEW,
                0, 0);
		
        try {
            // Attributes are read by index into the styleable array: 0 is reverse, 1 the start
            // angle and 2 the sweep, which defaults to 270 degrees when absent.
            startAngleBase = a.getInteger(1, 0);
            sweepAngleBase = a.getInteger(2, 270);
            reverse = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        
		init();
	}
	  
  private void drawFrame() {
	  	Canvas canvas = null;
	  	try {
	  		canvas = getHolder().lockCanvas();
	  		// needed to avoid <null> crash
	  		if (canvas != null) {
	  			// Both the animation thread and the caller of stop draw here, so locking on the
	  			// holder keeps their frames from interleaving.
	  			synchronized (getHolder()) {
	  			  drawContent(canvas);
			  	}
	  		}
	  	} catch (IllegalStateException e){
	  		e.printStackTrace();
	  	} finally {
	  		if (canvas != null) {
	  			getHolder().unlockCanvasAndPost(canvas);
	  		}
	  	}
  }

	private void drawContent(Canvas canvas) {
		// CLEAR wipes the previous frame to transparent, so the moving arc leaves no trail over
		// what shows through the translucent surface.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
	}

	private void init() {
	  setZOrderOnTop(true);
	  animationLoop = new AnimationLoop();
	  paint = new Paint();
	  int lightVioletHex = 0x90FFFF;
	  paint.setColor(0xff000000 | (0x00FFFFFF & lightVioletHex));
	  paint.setStyle(Paint.Style.STROKE);
	  paint.setStrokeCap(Paint.Cap.ROUND);
	  
	  holder = getHolder();
	  holder.setFormat(PixelFormat.TRANSLUCENT);
	  holder.addCallback(new SurfaceHolder.Callback() {
	 
	    @Override
	    public void surfaceCreated(SurfaceHolder holder) { } // at this point the surface is ready for drawing

	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format,
	        int surfaceWidth, int surfaceHeight) {
	    	startAngle = startAngleBase;
	    	sweepAngle = sweepAngleBase;
	    	
	    	width = getMeasuredWidth();
			paint.setStrokeWidth(0.1f * width);
		    // The bounds are a square inset by 10% of the width, with a stroke 10% wide: for width
		    // 200 the rect spans 20 to 180, and the stroke reaches from 10 to 30 on its outer
		    // side.
		    arcRect = new RectF(0.1f * width, 0.1f * width, width - 0.1f * width, width - 0.1f * width);
		    
		    // Gradient end points come from the arc's angles: with start 0 and sweep 270, cos and
		    // sin are taken at 0 and 270 degrees. That gives x values 1 and 0 and y values 0 and
		    // -1 before the range mapping and the scale by width.
		    int xStart = startAngle > 0 ? 360 - startAngle : Math.abs(startAngle);
	    	int yStart = startAngle > 0 ? 360 - startAngle : Math.abs(startAngle);
	    	int xStop = xStart +sweepAngle;
	    	int yStop = yStart +sweepAngle;
		    
	  	    float x0 = DeviceUtils.mapRangeClamped((float) Math.cos(Math.toRadians(xStart)), -1.0F, 1.0F, 0.0F, 1.0F) * width; 
	  	    float y0 = DeviceUtils.mapRangeClamped(-(float) Math.sin(Math.toRadians(yStart)), -1.0F, 1.0F, 0.0F, 1.0F) * width;
	  	    float x1 = DeviceUtils.mapRangeClamped((float) Math.cos(Math.toRadians(sweepAngle < 0 ? Math.abs(360 - xStop) : (xStop > 360 ? xStop - 360 : xStop))), -1.0F, 1.0F, 0.0F, 1.0F) * width; 
	  	    float y1 = DeviceUtils.mapRangeClamped((float) Math.sin(Math.toRadians(sweepAngle >= 0 ? (yStop > 360 ? yStop - 360 : yStop) : yStop)), -1.0F, 1.0F, 0.0F, 1.0F) * width;
	  	    
	  	    gradient = new LinearGradient(x0, y0, x1, y1, 0xFF1267FF, 0x9912DDFF,
	            Shader.TileMode.CLAMP);
	  	    
	  	    paint.setShader(gradient);
	  	    drawFrame();
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) { }

	  });  
	  
	}

	/**
	 * Runs the arc animation on its own thread
	 */
	public class AnimationLoop implements Runnable {
		/** The thread that runs the animation */
		private Thread thread = null;

		/**
		 * Start the animation thread
		 */
		void startThread() {
			// Each call makes a new thread; storing it replaces any earlier one, whose loop then
			// ends because its thread no longer equals this field.
			thread = new Thread(this, "VUT");
			thread.start();
		}

		/**
		 * Stops the thread and redraws the arc in its initial position
		 */
		void stopThread() {
			// Clearing the field makes the running loop exit at its next check; the reset frame is
			// drawn on the caller's thread.
			thread = null;
			startAngle = startAngleBase;
		    sweepAngle = sweepAngleBase;
			drawFrame();
		}

		@Override
		public void run() {
			// While our current thread exists
			Thread current = Thread.currentThread();
			while (thread == current) {
				// Each frame moves both angles 10 degrees. With sweep 270 the sweep goes 280, 290
				// and so on, then wraps to 0 on reaching 360; the start wraps the same way, and
				// reverse mirrors this at -360.
				startAngle = reverse ? startAngle - 10 : startAngle + 10;
				sweepAngle = reverse ? sweepAngle - 10 : sweepAngle + 10;
				
				if (reverse) {
					if (sweepAngle <= -360) {
						sweepAngle = 0;
					}
					if (startAngle <= -360) {
						startAngle = 0;
					}
				} else {
					if (sweepAngle >= 360) {
						sweepAngle = 0;
					}
					if (startAngle >= 360) {
						startAngle = 0;
					}
				}
				
				
				// The timestamp is taken before drawing, so the sleep is 25 ms minus the draw
				// time: a 10 ms draw sleeps 15 ms, and a draw longer than 25 ms does not sleep.
				long elapsed = System.currentTimeMillis();

				// draw the new frame
				drawFrame();

				// Attempt to target a specific frame rate
				int delay = (int) (FRAME_RATE
						- (System.currentTimeMillis() - elapsed));
				// Only sleep if the elapsed time was less than the target
				if (0 < delay) {
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** Sets the animations frame rate; 25ms = 40fps */
	private static final int FRAME_RATE = 25;

	public void start2() {
	  this.animationLoop.startThread();
	}
	
	public void stop() {
	  this.animationLoop.stopThread();
	}
}
