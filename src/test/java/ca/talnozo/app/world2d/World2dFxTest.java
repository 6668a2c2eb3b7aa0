/*
 * Tests World2dFx through the behaviour it shows: ids, removal, time steps, drawing order and
 * clipping, scaling, mouse dispatch and resizing. JUnit builds a new instance for each test
 * method, so every test gets a fresh world and an empty log. Box2d objects and the world's
 * unconsumed-mouse hook append to the shared log, so tests can check call order. Almost every test
 * body runs on the JavaFX thread through onFxThread.
 */
package ca.talnozo.app.world2d;

import static org.junit.jupiter.api.Assertions.*;

import ca.talnozo.app.fx.controls.ResizableWorld2dCanvasFx;
import ca.talnozo.app.fx.controls.World2dMouseEventFx;
import ca.talnozo.ntro_app_fx_impl.frontend.window.FatalErrorBomb2d;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class World2dFxTest {

	/**
	 * Records calls in the order they occur. The world hook and every Box2d write to it.
	 */
	private final List<String> log = new ArrayList<String>();

	/**
	 * Logs "world" only when no object consumed the mouse event.
	 */
	private final World2dFx world2d = new World2dFx() {
		@Override
		protected void onMouseEventNotConsumed(World2dMouseEventFx mouseEvent) {
			log.add("world");
		}
	};

	/**
	 * A 10x10 red square that logs what it is told.
	 */
	class Box2d extends Object2dFx {

		private final String name;
		/**
		 * Captures the id the world assigns, including a generated one.
		 */
		private String givenId;
		/**
		 * Returned from onMouseEvent, so tests choose whether the box stops dispatch.
		 */
		private boolean consumesMouse;
		/**
		 * Runs after the box moves, which lets a test act on the world in the middle of a time
		 * step.
		 */
		private Runnable duringTime = () -> {};

		Box2d(String name, double topLeftX, double topLeftY) {
			this.name = name;
			setTopLeftX(topLeftX);
			setTopLeftY(topLeftY);
			setWidth(10);
			setHeight(10);
		}

		@Override
		protected void setId(String id) {
			super.setId(id);
			givenId = id;
		}

		@Override
		public void initializeFx() {
		}

		@Override
		public void onAddedToWorld() {
		}

		@Override
		public void onWorldChangesSize(double oldWidth, double oldHeight) {
			log.add(name + " was " + oldWidth + "x" + oldHeight);
		}

		@Override
		public void drawOnWorld(GraphicsContext gc) {
			log.add("draw " + name);
			gc.setFill(Color.RED);
			gc.fillRect(getTopLeftX(), getTopLeftY(), getWidth(), getHeight());
		}

		@Override
		public void onTimePasses(double secondsElapsed) {
			super.onTimePasses(secondsElapsed);
			duringTime.run();
		}

		@Override
		protected boolean onMouseEvent(World2dMouseEventFx mouseEvent) {
			log.add("mouse " + name);
			return consumesMouse;
		}
	}

	@BeforeAll
	static void startFx() {
		Platform.startup(() -> {});
	}

	/**
	 * Runs the test on the JavaFX thread and waits up to 10 seconds. It rethrows the
	 * ExecutionException's cause so that assertion failures surface as themselves.
	 */
	static void onFxThread(Runnable test) throws Throwable {
		FutureTask<Void> task = new FutureTask<Void>(test, null);
		Platform.runLater(task);
		try {
			task.get(10, TimeUnit.SECONDS);
		} catch(ExecutionException e) {
			throw e.getCause();
		}
	}

	/**
	 * resize gives the pane a size without a scene. The canvas size is bound to it. Clearing the
	 * log leaves only the calls made by this drawOn.
	 */
	private ResizableWorld2dCanvasFx drawnCanvas(double width, double height) {
		ResizableWorld2dCanvasFx canvas = new ResizableWorld2dCanvasFx(world2d);
		canvas.resize(width, height);
		log.clear();
		world2d.drawOn(canvas);
		return canvas;
	}

	@Test
	void addsAndFindsById() throws Throwable {
		onFxThread(() -> {
			Box2d generated = new Box2d("generated", 0, 0);
			Box2d named = new Box2d("named", 0, 0);
			Box2d layered = new Box2d("layered", 0, 0);

			world2d.addObject2d(generated);
			world2d.addObject2d("named", named);
			world2d.addObject2d("layered", 3, layered);

			// Generated ids are 5 letters or digits.
			assertTrue(generated.givenId.matches("[a-zA-Z0-9]{5}"));
			assertSame(generated, world2d.getObject2d(generated.givenId));
			assertSame(named, world2d.getObject2d(Box2d.class, "named"));
			assertSame(layered, world2d.getObject2d("layered"));
			assertSame(world2d, Object2dFxAccessor.getWorld2d(layered));
		});
	}

	@Test
	void removedObjectsAreNeitherFoundMovedNorDrawn() throws Throwable {
		onFxThread(() -> {
			Box2d kept = new Box2d("kept", 0, 0);
			kept.setSpeedX(10);
			world2d.addObject2d("a", 2, new Box2d("replaced", 0, 0));
			for(String id : List.of("a", "b", "c")) {
				world2d.addObject2d(id, new Box2d(id, 0, 0));
			}
			world2d.addObject2d("kept", 3, kept);

			world2d.removeObject2d("a");
			world2d.removeObjectsWithIdIn(Set.of("b"));
			// Only "kept" is in the set, so "c" is removed here. kept then moves 10 × 1 = 10.
			world2d.removeObjectsWithIdNotIn(Set.of("kept"));
			world2d.onTimePasses(1);

			assertNull(world2d.getObject2d("a"));
			assertNull(world2d.getObject2d("b"));
			assertNull(world2d.getObject2d("c"));
			assertEquals(10, kept.getTopLeftX());
			drawnCanvas(100, 100);
			assertEquals(List.of("draw kept"), log);

			world2d.clearObjects();

			assertNull(world2d.getObject2d("kept"));
			drawnCanvas(100, 100);
			assertEquals(List.of(), log);
		});
	}

	@Test
	void fatalErrorsLeaveTheWorldUnchanged() throws Throwable {
		// The call is made off the JavaFX thread, so addObject2d is expected to throw and add
		// nothing.
		Box2d box = new Box2d("box", 0, 0);
		assertThrows(RuntimeException.class, () -> world2d.addObject2d("box", box));
		assertNull(world2d.getObject2d("box"));

		onFxThread(() -> {
			// A blank id is rejected.
			assertThrows(RuntimeException.class, () -> world2d.addObject2d(" ", box));
			assertNull(world2d.getObject2d(" "));

			world2d.addObject2d("box", box);
			// Removing an object during onTimePasses is expected to throw, and the object stays in
			// place.
			box.duringTime = () -> world2d.removeObject2d("box");
			assertThrows(RuntimeException.class, () -> world2d.onTimePasses(1));
			assertSame(box, world2d.getObject2d("box"));
		});
	}

	@Test
	void timeMovesObjectsAndTheBombBounces() throws Throwable {
		onFxThread(() -> {
			Box2d box = new Box2d("box", 0, 0);
			box.setSpeedX(10);
			box.setSpeedY(-20);
			FatalErrorBomb2d bomb = new FatalErrorBomb2d();
			bomb.setTopLeftX(360);
			world2d.addObject2d(box);
			world2d.addObject2d(bomb);

			// The box moves 10 × 0.5 = 5 in x and -20 × 0.5 = -10 in y.
			world2d.onTimePasses(0.5);

			assertEquals(5, box.getTopLeftX());
			assertEquals(-10, box.getTopLeftY());
			assertEquals(349, bomb.getTopLeftX());
			assertEquals(-100, bomb.getSpeedX());
		});
	}

	@Test
	void drawsBackToFrontAndClipsAtTheViewport() throws Throwable {
		onFxThread(() -> {
			world2d.addObject2d("top", 5, new Box2d("top", 0, 0));
			world2d.addObject2d("bottom", 0, new Box2d("bottom", 0, 0));
			world2d.addObject2d("middle", new Box2d("middle", 0, 0));
			world2d.addObject2d("far", new Box2d("far", 10000, 0));

			drawnCanvas(100, 100);
			// Lower zIndex is drawn first. "far" at x 10000 lies outside the viewport and is
			// skipped while clipping is on.
			assertEquals(List.of("draw bottom", "draw middle", "draw top"), log);

			world2d.setClipAtViewport(false);
			drawnCanvas(100, 100);
			assertTrue(log.contains("draw far"));
		});
	}

	@Test
	void snapshotShowsTheWorldScaledToTheCanvas() throws Throwable {
		onFxThread(() -> {
			world2d.setWidth(400);
			world2d.setHeight(200);
			Box2d box = new Box2d("box", 200, 100);
			box.setWidth(100);
			box.setHeight(50);
			world2d.addObject2d(box);

			// A 400x200 world on a 200x100 canvas scales by 0.5. The box at (200..300, 100..150)
			// becomes (100..150, 50..75). So (140, 70) falls inside it, while (160, 70) and (90,
			// 45) fall outside.
			WritableImage image = drawnCanvas(200, 100).snapshot(null, null);

			assertEquals(Color.RED, image.getPixelReader().getColor(140, 70));
			assertNotEquals(Color.RED, image.getPixelReader().getColor(160, 70));
			assertNotEquals(Color.RED, image.getPixelReader().getColor(90, 45));
		});
	}

	@Test
	void topmostObjectUnderThePointerGetsTheMouseEvent() throws Throwable {
		onFxThread(() -> {
			Box2d top = new Box2d("top", 100, 50);
			top.consumesMouse = true;
			world2d.addObject2d("top", 2, top);
			world2d.addObject2d("bottom", 1, new Box2d("bottom", 100, 50));
			world2d.addObject2d("elsewhere", 3, new Box2d("elsewhere", 300, 50));

			// The point is the shared top-left corner of "top" and "bottom". "elsewhere" has the
			// highest zIndex but is not under the pointer. top consumes the event, so dispatch
			// stops there.
			world2d.dispatchMouseEvent(new World2dMouseEventFx(100, 50));
			assertEquals(List.of("mouse top"), log);

			log.clear();
			top.consumesMouse = false;
			world2d.dispatchMouseEvent(new World2dMouseEventFx(100, 50));
			// When top does not consume, the event goes on to the lower object and then to the
			// world.
			assertEquals(List.of("mouse top", "mouse bottom", "world"), log);
		});
	}

	@Test
	void clickOnTheCanvasArrivesInWorldUnits() throws Throwable {
		onFxThread(() -> {
			world2d.setWidth(400);
			world2d.setHeight(200);
			world2d.addObject2d(new Box2d("box", 100, 50));
			ResizableWorld2dCanvasFx canvas = drawnCanvas(200, 100);
			canvas.setOnWorld2dMouseClicked(world2d::dispatchMouseEvent);
			log.clear();

			// On a 200x100 canvas for a 400x200 world, (52, 27) maps to (104, 54), which is inside
			// the box at (100..110, 50..60). The box does not consume, so "world" follows.
			canvas.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 52, 27, 0, 0, MouseButton.PRIMARY, 1,
											false, false, false, false, true, false, false, false, false, false, null));

			assertEquals(List.of("mouse box", "world"), log);
		});
	}

	@Test
	void resizingTheWorldTellsEachObjectTheOldSize() throws Throwable {
		onFxThread(() -> {
			world2d.addObject2d("a", 0, new Box2d("a", 0, 0));
			world2d.addObject2d("b", 1, new Box2d("b", 0, 0));

			// The expected log shows the default world size is 640x360. Objects are told the old
			// size in zIndex order, and setHeight reports the width already changed to 500.
			world2d.setWidth(500);
			world2d.setHeight(300);

			assertEquals(List.of("a was 640.0x360.0", "b was 640.0x360.0", "a was 500.0x360.0", "b was 500.0x360.0"), log);
		});
	}
}
