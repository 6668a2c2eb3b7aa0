package ca.talnozo.core;

import javafx.application.Platform;

public class NtroCore {

	private static final Threads threads = new Threads();

	public static Threads threads() {
		return threads;
	}

	public static class Threads {

		/**
		 * The main thread is the JavaFX Application Thread.
		 */
		public boolean isMainThread() {
			return Platform.isFxApplicationThread();
		}
	}
}
