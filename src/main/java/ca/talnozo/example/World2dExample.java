/*
 * Builds a 400x200 world holding one bomb and wires canvas clicks to the world's mouse dispatch.
 * An AnimationTimer then advances world time by the real time between frames and redraws the world
 * on each frame.
 */
package ca.talnozo.example;

import ca.talnozo.app.fx.controls.ResizableWorld2dCanvasFx;
import ca.talnozo.app.world2d.World2dNull;
import ca.talnozo.ntro_app_fx_impl.frontend.window.FatalErrorBomb2d;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The library's example: a bomb bouncing in a 400x200 world drawn on a resizable window.
 */
public class World2dExample extends Application {

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {

		World2dNull world2d = new World2dNull();
		world2d.setWidth(400);
		world2d.setHeight(200);
		world2d.addObject2d(new FatalErrorBomb2d());
		world2d.initializeFx();

		ResizableWorld2dCanvasFx canvas = new ResizableWorld2dCanvasFx(world2d);
		canvas.setOnWorld2dMouseClicked(world2d::dispatchMouseEvent);

		new AnimationTimer() {

			// -1 means no frame seen yet. The first frame only records its time, so nothing is
			// stepped from an arbitrary zero.
			private long previousNanos = -1;

			@Override
			public void handle(long nowNanos) {
				if(previousNanos >= 0) {
					// Converts nanoseconds to seconds. Example: 16,666,667 ns becomes about 0.0167
					// s.
					world2d.onTimePasses((nowNanos - previousNanos) / 1e9);
				}
				previousNanos = nowNanos;
				world2d.drawOn(canvas);
			}
		}.start();

		stage.setTitle("World2d");
		// The scene starts at the world's own size, so drawing begins at scale 1. Resizing the
		// window stretches the world to fit.
		stage.setScene(new Scene(canvas, 400, 200));
		stage.show();
	}
}
