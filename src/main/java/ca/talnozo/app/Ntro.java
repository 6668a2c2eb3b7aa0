package ca.talnozo.app;

import java.util.Random;

public class Ntro {

	private static final Logger logger = new Logger();
	private static final Ids random = new Ids();

	public static Logger logger() {
		return logger;
	}

	public static Ids random() {
		return random;
	}

	public static class Logger {

		/**
		 * Writes the message to standard error, then stops the call with an exception carrying it.
		 */
		public void fatal(String message) {
			System.err.println(message);
			throw new RuntimeException(message);
		}
	}

	public static class Ids {

		private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		private final Random random = new Random();

		/**
		 * A random id of length letters and digits.
		 */
		public String nextId(int length) {
			StringBuilder id = new StringBuilder();
			for(int i = 0; i < length; i++) {
				id.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
			}
			return id.toString();
		}
	}
}
