package ca.talnozo.ntro_app_fx_impl.world2d.region_tree;

/**
 * A rectangle in world units, from its top-left corner and its size.
 */
public record AnonymousRegion2dNtro(double topLeftX, double topLeftY, double width, double height) {

}
