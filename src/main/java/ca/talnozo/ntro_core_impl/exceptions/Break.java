package ca.talnozo.ntro_core_impl.exceptions;

/**
 * Thrown by a callback to stop an iteration early.
 */
public class Break extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
