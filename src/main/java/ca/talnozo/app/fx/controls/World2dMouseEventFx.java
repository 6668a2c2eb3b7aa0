package ca.talnozo.app.fx.controls;

/**
 * A mouse event at a position in world units.
 */
public record World2dMouseEventFx(double worldX, double worldY) {

}
