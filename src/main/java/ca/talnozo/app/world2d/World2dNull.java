/*
 * A world that simply drops any mouse event no object consumed.
 */
package ca.talnozo.app.world2d;

import ca.talnozo.app.fx.controls.World2dMouseEventFx;

public class World2dNull extends World2dFx {

	@Override
	protected void onMouseEventNotConsumed(World2dMouseEventFx mouseEvent) {
		// Nothing
	}

}
