package ca.talnozo.app.fx.controls;

import ca.talnozo.app.world2d.World2dFx;

import java.util.function.Consumer;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;

/**
 * A canvas that fills its parent and shows the whole world, stretched to the canvas size.
 */
public class ResizableWorld2dCanvasFx extends Pane {

	private final Canvas canvas = new Canvas();
	private final World2dFx world2d;

	public ResizableWorld2dCanvasFx(World2dFx world2d) {
		this.world2d = world2d;

		canvas.widthProperty().bind(widthProperty());
		canvas.heightProperty().bind(heightProperty());
		getChildren().add(canvas);
	}

	public double getViewportTopLeftX() {
		return 0;
	}

	public double getViewportTopLeftY() {
		return 0;
	}

	public double getViewportWidth() {
		return world2d.getWidth();
	}

	public double getViewportHeight() {
		return world2d.getHeight();
	}

	/**
	 * Clears the canvas, then runs drawing with world units: the viewport fills the canvas.
	 */
	public void drawOnWorld(Consumer<GraphicsContext> drawing) {
		GraphicsContext gc = canvas.getGraphicsContext2D();

		gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

		gc.save();
		gc.scale(canvas.getWidth() / getViewportWidth(), canvas.getHeight() / getViewportHeight());
		gc.translate(-getViewportTopLeftX(), -getViewportTopLeftY());
		drawing.accept(gc);
		gc.restore();
	}

	/**
	 * Hands each mouse click to handler, at its position in world units.
	 */
	public void setOnWorld2dMouseClicked(Consumer<World2dMouseEventFx> handler) {
		setOnMouseClicked((mouseEvent) -> {
			handler.accept(new World2dMouseEventFx(getViewportTopLeftX() + mouseEvent.getX() * getViewportWidth() / getWidth(),
												   getViewportTopLeftY() + mouseEvent.getY() * getViewportHeight() / getHeight()));
		});
	}
}
