/*
 * Exposes an Object2dFx's world getter and id setter as public static methods.
 */
package ca.talnozo.app.world2d;

public class Object2dFxAccessor {

	public static World2dFx getWorld2d(Object2dFx object2d) {
		return object2d.getWorld2d();
	}

	public static void setId(Object2dFx object2d, String id) {
		object2d.setId(id);
	}
}
