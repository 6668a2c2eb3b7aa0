/*
 * Models a rectangle in world units with a speed and a draw order, for subclasses to fill in the
 * drawing, the mouse handling and the reaction to world events. The owning world and the z-index
 * have package-private setters, so only code in this package assigns them, while position, size
 * and speed are open to any caller. onTimePasses advances the position by speed times elapsed
 * seconds. collidesWith and intersectsWith answer overlap questions on that same rectangle.
 */
package ca.talnozo.app.world2d;

import ca.talnozo.app.fx.controls.World2dMouseEventFx;
import ca.talnozo.ntro_app_fx_impl.world2d.region_tree.AnonymousRegion2dNtro;

import javafx.scene.canvas.GraphicsContext;

/**
 * An object of a World2dFx: a rectangle in world units that moves by its speed, in world units
 * per second.
 */
public abstract class Object2dFx {

	/**
	 * Owning world: null until setWorld2d is called, and subclasses read it through getWorld2d.
	 */
	private World2dFx world2d;
	private String id;
	/**
	 * Defaults to 0. It can only be changed through the package-private setter.
	 */
	private int zIndex;

	private double topLeftX;
	private double topLeftY;
	private double width;
	private double height;
	private double speedX;
	private double speedY;

	protected World2dFx getWorld2d() {
		return world2d;
	}

	void setWorld2d(World2dFx world2d) {
		this.world2d = world2d;
	}

	protected void setId(String id) {
		this.id = id;
	}

	int zIndex() {
		return zIndex;
	}

	void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public double getTopLeftX() {
		return topLeftX;
	}

	public void setTopLeftX(double topLeftX) {
		this.topLeftX = topLeftX;
	}

	public double getTopLeftY() {
		return topLeftY;
	}

	public void setTopLeftY(double topLeftY) {
		this.topLeftY = topLeftY;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getSpeedX() {
		return speedX;
	}

	public void setSpeedX(double speedX) {
		this.speedX = speedX;
	}

	public double getSpeedY() {
		return speedY;
	}

	public void setSpeedY(double speedY) {
		this.speedY = speedY;
	}

	public abstract void initializeFx();

	public abstract void onAddedToWorld();

	public abstract void onWorldChangesSize(double oldWidth, double oldHeight);

	public abstract void drawOnWorld(GraphicsContext gc);

	/**
	 * Returns true when the object consumes the event.
	 */
	protected abstract boolean onMouseEvent(World2dMouseEventFx mouseEvent);

	/**
	 * Moves in one linear step. Example: speedX 10 over 0.5 s adds 5 to topLeftX. Overrides must
	 * call super to keep this movement, as the test's Box2d does.
	 */
	public void onTimePasses(double secondsElapsed) {
		topLeftX += speedX * secondsElapsed;
		topLeftY += speedY * secondsElapsed;
	}

	/**
	 * Whether this object's rectangle overlaps the given one.
	 */
	public boolean collidesWith(double topLeftX, double topLeftY, double width, double height) {
		// The comparisons are strict, so rectangles that only share an edge do not collide.
		// Example: this at x 0 with width 10 against another at x 10 gives 10 < 10, which is
		// false. A rectangle of width or height 0 never collides.
		return this.topLeftX < topLeftX + width
				&& topLeftX < this.topLeftX + this.width
				&& this.topLeftY < topLeftY + height
				&& topLeftY < this.topLeftY + this.height;
	}

	/**
	 * Whether this object overlaps the region grown by epsilon on every side.
	 */
	public boolean intersectsWith(AnonymousRegion2dNtro region, double epsilon) {
		// Grows the region by epsilon on each side before testing. Example: region (0, 0, 10, 10)
		// with epsilon 1 is tested as (-1, -1, 12, 12), so an object just touching the region's
		// edge counts as intersecting.
		return collidesWith(region.topLeftX() - epsilon,
							region.topLeftY() - epsilon,
							region.width() + 2 * epsilon,
							region.height() + 2 * epsilon);
	}
}
