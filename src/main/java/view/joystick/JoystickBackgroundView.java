/*
 * Draws the static backdrop behind a joystick knob. The default look is a ring with four filled
 * arrowheads. The pressed style is a thin circle with paired chevrons above and below and two
 * curved arrows at the sides. Vertical guides and a line from the outer edge to the centre are
 * optional. onMeasure takes the full offered size, onLayout derives every coordinate from the
 * smaller side, and onDraw rebuilds one path from those cached values on each draw.
 */
package view.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class JoystickBackgroundView extends View {

	/**
	 * size and sideLength are only set together in onLayout, to the smaller of the measured width
	 * and height, so they always hold the same value.
	 */
	private int size;
	private int sideLength;
	private Paint strokePaint;
	private Paint ringPaint;
	private Paint arrowPaint;
	private Paint fillPaint;
	private Paint guidePaint;
	private Path path;
	private int centerX;
	private int centerY;
	private int padding;
	private boolean pressed;
	private RectF outerArcRect;
	private RectF innerArcRect;
	
	private int leftArcX;
	private int rightArcX;
	private int minX;
	private int maxX;
	private int radius;
	private boolean showGuides;
	private boolean leftSide;
	private boolean midReturnIndicator;
	
	public JoystickBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
	
	private void initPaints() {
		this.setFocusable(true);
		
	    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    strokePaint.setColor(Color.WHITE);
	    strokePaint.setAlpha(180);
	    strokePaint.setStyle(Paint.Style.STROKE);
	    
	    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    ringPaint.setColor(Color.WHITE);
	    ringPaint.setAlpha(180); 
	    ringPaint.setStyle(Paint.Style.STROKE);
	    ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                .getDisplayMetrics()));
	    
	    arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    arrowPaint.setColor(Color.WHITE);
	    arrowPaint.setAlpha(160);
	    arrowPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources()
                .getDisplayMetrics()));
	    arrowPaint.setStyle(Paint.Style.STROKE);
	    arrowPaint.setStrokeCap(Paint.Cap.ROUND);
	    path = new Path();
	    arrowPaint.setPathEffect(new CornerPathEffect(10) );
	    
	    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    fillPaint.setColor(Color.WHITE);
	    fillPaint.setAlpha(180); 
	    fillPaint.setStyle(Paint.Style.FILL);
	    
	    guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    guidePaint.setColor(Color.WHITE);
	    guidePaint.setAlpha(180); 
	    guidePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics()));
	    
	    outerArcRect = new RectF();
	    innerArcRect = new RectF();
	    
	    // This is in raw pixels, not dp; onLayout subtracts it from half the size and adds 8 back,
	    // so the circle radius is half the size minus 6.
	    padding = 14;
	 }
	
	private int measureDimension(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // With no constraint the view asks for 200 px; EXACTLY and AT_MOST both return the full
        // offered size.
        if (mode == MeasureSpec.UNSPECIFIED) {
            result = 200; 
        } else {
            result = size;
        }

        return result;
	}

	/**
	 * This does not invalidate, so the change appears on the next draw; setActive and
	 * setThrottleBackground call it and then redraw.
	 */
	public void setPressedStyle(boolean pressed) {
		this.pressed = pressed;
	}
	
	public void setShowGuides(boolean showGuides) {
		this.showGuides = showGuides;
	}

	/**
	 * The flight screen marks the throttle stick's backdrop active, which draws the pressed style
	 * (throttle chevrons and yaw arrows) in place of the four arrowheads.
	 */
	public void setActive(boolean active) {
		setPressedStyle(active);
		invalidate();
	}

	/**
	 * The walkthrough's demo sticks: true draws the throttle stick's backdrop (the pressed style,
	 * with throttle chevrons and yaw arrows), false the four arrowheads of the other stick.
	 */
	public void setThrottleBackground(boolean throttle) {
		setPressedStyle(throttle);
		invalidate();
	}

	/** Which side of the screen the backdrop is on; the mid-return line starts on the outer side. */
	public void setLeftSide(boolean leftSide) {
		this.leftSide = leftSide;
		invalidate();
	}

	/** Draws the knob's way back to the middle: a line from the circle's outer side to the centre. */
	public void setMidReturnIndicator(boolean midReturnIndicator) {
		this.midReturnIndicator = midReturnIndicator;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		path.reset();
		
		if (pressed) {
			canvas.drawCircle(centerX, centerY, radius - 0.01f * size, strokePaint);
			
			// Each chevron arm is a two-point contour closed back on itself, so only its stroke
			// shows. For size 200 the lower chevrons have tips at y 184 and 174 with arms rising
			// to 166 and 156; the upper ones mirror them at 16 and 26.
			path.moveTo(centerX, sideLength - 0.08f * sideLength);
			path.lineTo(centerX - 0.115f * size, sideLength - 0.17f * size);
			path.close();
			
			path.moveTo(centerX - 0.015f * size, sideLength - 0.08f * sideLength);
			path.lineTo(centerX + 0.1f * size, sideLength - 0.17f * size);
			path.close();
			
			path.moveTo(centerX, sideLength - 0.13f * sideLength);
			path.lineTo(centerX - 0.115f * size, sideLength - 0.22f * size);
			path.close();
			
			path.moveTo(centerX - 0.015f * size, sideLength - 0.13f * sideLength);
			path.lineTo(centerX + 0.1f * size, sideLength - 0.22f * size);
			path.close();
			
			path.moveTo(centerX, 0.08f * sideLength);
			path.lineTo(centerX - 0.115f * size, 0.17f * size);
			path.close();
			
			path.moveTo(centerX - 0.015f * size, 0.08f * sideLength);
			path.lineTo(centerX + 0.1f * size, 0.17f * size);
			path.close();
			
			path.moveTo(centerX, 0.13f * sideLength);
			path.lineTo(centerX - 0.115f * size, 0.22f * size);
			path.close();
			
			path.moveTo(centerX - 0.015f * size, 0.13f * sideLength);
			path.lineTo(centerX + 0.1f * size, 0.22f * size);
			path.close();
			
			// Left yaw arrow: the arc sweeps clockwise from 3 o'clock to 12 o'clock of
			// outerArcRect. For size 200 it ends at (38, 88), and the arrowhead tip sits just
			// right of it at (40, 88).
			path.addArc(outerArcRect, 0, 270);
			
			path.moveTo(leftArcX + 0.14f * size, centerY - 0.06f * size);
			path.lineTo(leftArcX + 0.11f * size, centerY - 0.1f * size);
			path.close();
			
			// After close, the current point returns to the tip, so this second arm also starts
			// there.
			path.lineTo(leftArcX + 0.11f * size, centerY - 0.02f * size);
			
			// Right yaw arrow: the arc starts at 12 o'clock of innerArcRect and sweeps 270 degrees
			// to 9 o'clock, with its arrowhead built the same way, mirrored about rightArcX.
			path.addArc(innerArcRect, 270, 270);
			
			path.moveTo(rightArcX - 0.14f * size, centerY - 0.06f * size);
			path.lineTo(rightArcX - 0.11f * size, centerY - 0.1f * size);
			path.close();
			
			path.lineTo(rightArcX - 0.11f * size, centerY - 0.02f * size);
			
			canvas.drawPath(path, arrowPaint);
            
		} else {
			// Unpressed style: the 8 dp ring sits 7% of the size inside the radius, and each
			// filled triangle points outward with its tip near the circle's edge.
			canvas.drawCircle(centerX, centerY, radius - 0.07f * size, ringPaint);
			
			// minX and maxX also serve as the vertical bounds of the top and bottom triangles.
			path.moveTo(centerX, minX);
			path.lineTo(centerX - 0.05f * size, minX + 0.051f * size);
			path.lineTo(centerX + 0.05f * size, minX + 0.051f * size);
			path.close();
			
			path.moveTo(centerX, maxX - 0.01f * size);
			path.lineTo(centerX - 0.04f * size, maxX - 0.051f * size);
			path.lineTo(centerX + 0.04f * size, maxX - 0.051f * size);
			path.close();
			
			path.moveTo(minX, centerY);
			path.lineTo(minX + 0.05f * size, centerY - 0.05f * size);
			path.lineTo(minX + 0.05f * size, centerY + 0.05f * size);
			path.close();
			
			path.moveTo(maxX - 0.01f * size, centerY);
			path.lineTo(maxX - 0.05f * size, centerY - 0.04f * size);
			path.lineTo(maxX - 0.05f * size, centerY + 0.04f * size);
			path.close();
			
			canvas.drawPath(path, fillPaint);
		}
		
		if (showGuides) {
			// draw guides
			canvas.drawLine(centerX - 0.04f * size, 0.26f * sideLength, centerX - 0.04f * size, sideLength - 0.26f * size, guidePaint);
			canvas.drawLine(centerX + 0.04f * size, 0.26f * sideLength, centerX + 0.04f * size, sideLength - 0.26f * size, guidePaint);
		}
		
		if (midReturnIndicator) {
			// The line starts at the circle's left edge when leftSide is set and at its right edge
			// otherwise, and it ends in a dot at the centre with a radius of 2% of the size.
			canvas.drawLine(leftSide ? minX : maxX, centerY, centerX, centerY, guidePaint);
			canvas.drawCircle(centerX, centerY, 0.02f * size, fillPaint);
		}
		
		canvas.restore();
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
		// For a view 200 wide and 300 tall: size 200, centre (100, 100) within the top square,
		// radius 94, minX 6, maxX 194, leftArcX 12 and rightArcX 188.
		size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		this.sideLength = size;
		centerX = this.getMeasuredWidth() / 2;
		centerY = this.sideLength / 2;
		radius = size / 2 - padding + 8;
		
		leftArcX = centerX - radius + (int) (0.03f * size);
		rightArcX = centerX + radius - (int) (0.03f * size);
		minX = centerX - radius;
		maxX = centerX + radius;
		
		strokePaint.setStrokeWidth(0.03f * size);
		
		// Each arc box is 18% of the size wide and 12% tall, so the yaw arrows are elliptical; for
		// size 200 they span x 20 to 56 and 144 to 180, and y 88 to 112.
		outerArcRect.set(leftArcX + 0.04f * sideLength, centerY - 0.06f * size, leftArcX + 0.22f * size, centerY + 0.06f * size);
		innerArcRect.set(rightArcX - (int) (0.22f * size), centerY - (int) (0.06f * size), rightArcX - 0.04f * sideLength, centerY + 0.06f * size);
		
    }
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec), measureDimension(heightMeasureSpec));
    }
 
}
