/*
 * A 50 by 50 object that bounces inside a fixed 400 by 200 box, independent of the world's size.
 * It is drawn as a filled circle plus a stroked curve starting at the canvas origin. The
 * constructor places it on the box's bottom-left edge with speeds 100 and 150. Each step, after
 * super.onTimePasses, any edge crossing puts the object back inside by EPSILON and reverses that
 * speed component. It never consumes mouse events, and its lifecycle hooks do nothing.
 */
package ca.talnozo.ntro_app_fx_impl.frontend.window;

import ca.talnozo.app.fx.controls.World2dMouseEventFx;
import ca.talnozo.app.world2d.Object2dFx;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcType;

public class FatalErrorBomb2d extends Object2dFx {

	public static final double EPSILON = 1.0;

	public FatalErrorBomb2d() {

		setWidth(50);
		setHeight(50);

		setTopLeftX(0.0);
		setTopLeftY(200.0 - getHeight());

		setSpeedX(100.0);
		setSpeedY(150.0);
	}

	@Override
	public void initializeFx() {
		// Nothing
	}

	@Override
	public void onAddedToWorld() {
		// Nothing
	}

	@Override
	public void onWorldChangesSize(double oldWidth, double oldHeight) {
		// Nothing
	}

	@Override
	public void drawOnWorld(GraphicsContext gc) {

		gc.setStroke(Color.BLUEVIOLET);

		gc.fillArc(getTopLeftX(),
				   getTopLeftY(),
				   getWidth(),
				   getHeight(),
				   0, 360,
				   ArcType.CHORD);

		gc.beginPath();

		// The curve starts at (0, 0) and ends 100 units to the right of and below the object's
		// top-left corner.
		gc.moveTo(0,0);

		gc.bezierCurveTo(getTopLeftX(),
					 	 getTopLeftY(),
					 	 getTopLeftX() + 50,
					 	 getTopLeftY() - 50,
					     getTopLeftX() + 100,
					     getTopLeftY() + 100);

		gc.stroke();
	}

	@Override
	public void onTimePasses(double secondsElapsed) {

		super.onTimePasses(secondsElapsed);

		// Example: at x 360 the right edge is at 410, so x becomes 400 - 50 - 1 = 349 and speedX
		// changes sign.
		if(getTopLeftX() + getWidth() >= 400.0) {
			setTopLeftX(400.0 - getWidth() - EPSILON);
			setSpeedX(-1.0 * getSpeedX());
		}

		if(getTopLeftY() + getHeight() >= 200.0) {
			setTopLeftY(200.0 - getHeight() - EPSILON);
			setSpeedY(-1.0 * getSpeedY());
		}

		if(getTopLeftX() <= 0) {
			setTopLeftX(EPSILON);
			setSpeedX(-1.0 * getSpeedX());
		}

		if(getTopLeftY() <= 0) {
			setTopLeftY(EPSILON);
			setSpeedY(-1.0 * getSpeedY());
		}
	}

	@Override
	protected boolean onMouseEvent(World2dMouseEventFx mouseEvent) {
		return false;
	}

}
