/*
 * Holds the 2D objects of a world and drives them. Each object is indexed both by id and by
 * z-index. Drawing, time steps, resizing and mouse dispatch all go through forEachObject or
 * reduceObjects. populatedZIndices is kept sorted, so iteration runs from the lowest z-index to
 * the highest for drawing, and in reverse for mouse events so the topmost object answers first.
 * Adding and removing objects must happen on the main thread and outside any iteration;
 * iterationsInProgress counts the open iterations so checkContext can report a violation.
 * Subclasses decide what happens to a mouse event that no object consumes.
 */
package ca.talnozo.app.world2d;

import ca.talnozo.app.Ntro;
import ca.talnozo.app.fx.controls.ResizableWorld2dCanvasFx;
import ca.talnozo.app.fx.controls.World2dMouseEventFx;
import ca.talnozo.app.models.ModelValue;
import ca.talnozo.core.NtroCore;
import ca.talnozo.ntro_app_fx_impl.world2d.region_tree.AnonymousRegion2dNtro;
import ca.talnozo.ntro_core_impl.exceptions.Break;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public abstract class World2dFx implements ModelValue {

    public static final int    DEFAULT_Z_INDEX = 1;

    public static final double  DEFAULT_WIDTH =  640.0;
    public static final double  DEFAULT_HEIGHT =  360.0;

    /**
     * Margin in world units: it widens the viewport test when clipping, and it turns a mouse point
     * into a 10 by 10 hit box.
     */
    private final double INTERSECT_EPSILON = 5;

    private double width = DEFAULT_WIDTH;
    private double height = DEFAULT_HEIGHT;

    /**
     * Each added object is put in the bucket for the z-index it was added with. A bucket that
     * becomes empty is removed, together with its entry in populatedZIndices.
     */
    private Map<Integer, Set<Object2dFx>> objectsByZIndex = new HashMap<Integer, Set<Object2dFx>>();
    /**
     * Kept in ascending order with no duplicates, and it holds the same z-indices as the keys of
     * objectsByZIndex. insertZIndex and removeObject2d maintain it.
     */
    private List<Integer> populatedZIndices = new ArrayList<Integer>();
    private Map<String, Object2dFx> objectsById = new HashMap<String, Object2dFx>();
    private boolean clipAtViewport = true;
    /**
     * Depth of the nested forEachObject and reduceObjects calls. While it is above zero, adding or
     * removing an object is reported as fatal.
     */
    private int iterationsInProgress = 0;

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        double oldWidth = this.width;
        this.width = width;
        // Objects receive the old width together with the unchanged current height.
        forEachObject(true, (object2d) -> object2d.onWorldChangesSize(oldWidth, height));
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        double oldHeight = this.height;
        this.height = height;
        forEachObject(true, (object2d) -> object2d.onWorldChangesSize(width, oldHeight));
    }

    public boolean getClipAtViewport() {
        return clipAtViewport;
    }

    public void setClipAtViewport(boolean clipAtViewport) {
        this.clipAtViewport = clipAtViewport;
    }

    protected abstract void onMouseEventNotConsumed(World2dMouseEventFx mouseEvent);

    public void initializeFx() {
        forEachObject(true, (object2d) -> object2d.initializeFx());
    }

    @SuppressWarnings("unchecked")
	public <O extends Object2dFx> O getObject2d(Class<O> cls, String id) {
        return (O) objectsById.get(id);
    }

    public Object2dFx getObject2d(String id) {
    	return objectsById.get(id);
    }

    public void removeObject2d(String id) {

    	// Modifying objectsById while using forEachObject crashes
    	
    	checkContext("removeObject2d");
    	checkId(id, "removeObject2d");
    	
    	Object2dFx object2d = objectsById.get(id);

        // After the checks pass, an id that is not in the world is silently ignored.
        if(object2d != null) {

        	objectsById.remove(id);

            Integer zIndex = object2d.zIndex();

            Set<Object2dFx> objects = objectsByZIndex.get(zIndex);

            if(objects != null) {
                objects.remove(object2d);

                // When the bucket empties, the bucket and its z-index are both dropped, so
                // iteration never visits an empty level.
                if(objects.isEmpty()) {
                    objectsByZIndex.remove(zIndex, objects);
                    // zIndex is a boxed Integer, so this calls List.remove(Object) and removes
                    // that value, not the element at that position.
                    populatedZIndices.remove(zIndex);
                }
            }
        }
    }

	private void checkContext(String methodName) {
		
		
		// Both checks only report through Ntro.logger().fatal; this method returns no status to
		// the caller.
		if(!NtroCore.threads().isMainThread()) {
			Ntro.logger().fatal(String.format("Must call %s.%s from the main thread (typically from a task)", World2dFx.class.getSimpleName(), methodName));
		}
		
		if(iterationsInProgress > 0) {
			Ntro.logger().fatal(String.format("Must not call %s.%s from onTimePasses, drawOnWorld, forEachObject or reduceObjects", World2dFx.class.getSimpleName(), methodName));
		}
	}

    public void clearObjects() {
    	
    	checkContext("clearObjects");

    	// The ids are copied first, because removing entries while iterating objectsById.keySet()
    	// directly would modify the map under that iteration.
    	Set<String> idsOfObjectsToRemove = new HashSet<String>();

    	idsOfObjectsToRemove.addAll(objectsById.keySet());

        removeObjectsWithIdIn(idsOfObjectsToRemove);
    }

	public void removeObjectsWithIdIn(Set<String> idsOfObjectsToRemove) {
    	checkContext("removeObjectsWithIdIn");
    	for(String id : idsOfObjectsToRemove) {
    		removeObject2d(id);
    	}
	}

	public void removeObjectsWithIdNotIn(Set<String> idsOfObjectToKeep) {
    	checkContext("removeObjectWithIdNotIn");
    	// The ids are collected into a separate set for the same reason as in clearObjects.
    	Set<String> idsToRemove = new HashSet<String>();
    	for(String candidateId : objectsById.keySet()) {
    		if(!idsOfObjectToKeep.contains(candidateId)) {
    			idsToRemove.add(candidateId);
    		}
    	}
    	removeObjectsWithIdIn(idsToRemove);
	}

    public void addObject2d(Object2dFx object2d) {
        // The id is generated with Ntro.random(), and the object goes at the default z-index 1.
        addObject2d(Ntro.random().nextId(5), DEFAULT_Z_INDEX, object2d);
    }

    public void addObject2d(String id, Object2dFx object2d) {
    	checkId(id, "addObject2d");
        addObject2d(id, DEFAULT_Z_INDEX, object2d);
    }

	private void checkId(String id, String methodName) {
		
		// null is tested first, so the later calls never run on null. Blank ids such as "  " are
		// rejected as well.
		if(id == null || id.isBlank() || id.isEmpty()) {
			Ntro.logger().fatal(String.format("%s.%s: '%s' is not a valid id", 
											  World2dFx.class.getSimpleName(), 
											  methodName, 
											  id));
		}
	}

    public void addObject2d(String id, int zIndex, Object2dFx object2d) {

    	checkContext("addObject2d");
    	checkId(id, "addObject2d");

    	// An object already under this id is replaced, so it leaves its z-index bucket too
    	removeObject2d(id);

        // The world, id and z-index are set before onAddedToWorld runs, so that hook can already
        // use them.
        object2d.setWorld2d(this);
        object2d.setId(id);
        object2d.setZIndex(zIndex);
        object2d.onAddedToWorld();

        objectsById.put(id, object2d);

        Set<Object2dFx> objects = objectsByZIndex.get(zIndex);

        if(objects == null) {
            objects = new HashSet<Object2dFx>();
            objectsByZIndex.put(zIndex, objects);
        }

        objects.add(object2d);

        insertZIndex(zIndex);
    }

    // Binary search keeping populatedZIndices sorted and without duplicates
    private void insertZIndex(int zIndex) {

        // Example: with [1, 3, 5] and zIndex 4, middle 1 (value 3) moves begin to 2, then middle 2
        // (value 5) moves end to 1. The loop ends and 4 is inserted at index 2, giving [1, 3, 4,
        // 5]. On an empty list, the value is inserted at 0.
        int begin = 0;
        int end = populatedZIndices.size() - 1;

        while(begin <= end) {

            int middle = (begin + end) / 2;

            if(zIndex < populatedZIndices.get(middle)) {
                end = middle - 1;
            }

            else if(zIndex > populatedZIndices.get(middle)) {
                begin = middle + 1;
            }

            else {
                // Already contains the zIndex
                return;
            }
        }

        populatedZIndices.add(begin, zIndex);
    }

    protected void forEachObject(boolean iterateInDrawOrder, Consumer<Object2dFx> consummer) {
    	
    	// The counter is raised before the loop and lowered after it, so nested calls stack. A
    	// Break thrown by the consumer stops the whole iteration early and still reaches the
    	// decrement.
    	iterationsInProgress++;

        // Draw order is ascending z-index, so higher levels come last. The order inside one level
        // follows HashSet iteration and is unspecified.
        if(iterateInDrawOrder) {
            try {
                for(int zIndex : populatedZIndices) {
                    Set<Object2dFx> objects = objectsByZIndex.get(zIndex);
                    for(Object2dFx object2d : objects) {
                    	consummer.accept(object2d);
                    }
                }
            } catch(Break b) {}
        } else {
            try {
                // Reverse order visits the highest z-index first.
                for(int i = populatedZIndices.size() - 1; i >= 0; i--) {
                    Integer zIndex = populatedZIndices.get(i);
                    Set<Object2dFx> objects = objectsByZIndex.get(zIndex);
                    for(Object2dFx object2d : objects) {
                        consummer.accept(object2d);
                    }
                }
            } catch(Break b) {}
        }
        
        iterationsInProgress--;
    }

    protected <O> O reduceObjects(boolean iterateInDrawOrder,
                                  O initialValue,
                                  BiFunction<O, Object2dFx, O> consummer) {

        // The traversal is the same as in forEachObject, with an accumulator passed through each
        // object. On a Break, the result is the last value stored before the throw.
        O result = initialValue;
        
        iterationsInProgress++;

        if(iterateInDrawOrder) {
            try {
               for(int zIndex : populatedZIndices) {
                    Set<Object2dFx> objects = objectsByZIndex.get(zIndex);
                    for(Object2dFx object2d : objects) {
                        result = consummer.apply(result, object2d);
                    }
                }
            } catch(Break b) {}
        } else {
            try {
                for(int i = populatedZIndices.size() - 1; i >= 0; i--) {
                    Integer zIndex = populatedZIndices.get(i);
                    Set<Object2dFx> objects = objectsByZIndex.get(zIndex);
                    for(Object2dFx object2d : objects) {
                        result = consummer.apply(result, object2d);
                    }
                }
            } catch(Break b) {}
        }
        
        iterationsInProgress--;

        return result;
    }

	public void drawOn(ResizableWorld2dCanvasFx canvas) {

        // Viewport rectangle in world coordinates, built once per draw and tested against each
        // object when clipping is on.
        AnonymousRegion2dNtro viewport = new AnonymousRegion2dNtro(canvas.getViewportTopLeftX(),
                                                                   canvas.getViewportTopLeftY(),
                                                                   canvas.getViewportWidth(),
                                                                   canvas.getViewportHeight());

        canvas.drawOnWorld((gc) -> {

            forEachObject(true, (object2d) -> {
                // With clipping off, every object is drawn. Otherwise only objects that intersect
                // the viewport, within INTERSECT_EPSILON, are drawn.
                if(!clipAtViewport || object2d.intersectsWith(viewport, INTERSECT_EPSILON)) {
                    object2d.drawOnWorld(gc);
                }
            });
        });
    }

    public void onTimePasses(double secondsElapsed) {

        forEachObject(true, (object2d) -> object2d.onTimePasses(secondsElapsed));
    }

    public void dispatchMouseEvent(World2dMouseEventFx world2dMouseEventFx) {

        double worldX = world2dMouseEventFx.worldX();
        double worldY = world2dMouseEventFx.worldY();

        // Topmost objects come first, so an object drawn over another one gets the event before
        // it.
        boolean iterateInDrawOrder = false;
        boolean consumed = false;

        consumed = reduceObjects(iterateInDrawOrder, consumed, (acumulator, object2d) -> {

            // Once an object has consumed the event, the next visit throws Break, so no lower
            // object sees the event.
            if(acumulator == true) {
                throw new Break();
            }

            // The hit box is a square of side 2 * INTERSECT_EPSILON centred on the point. For
            // example, point (100, 50) tests the box starting at (95, 45), 10 wide and 10 tall.
            if(object2d.collidesWith(worldX - INTERSECT_EPSILON,
                                     worldY - INTERSECT_EPSILON,
                                     2 * INTERSECT_EPSILON,
                                     2 * INTERSECT_EPSILON)) {

                acumulator = acumulator || object2d.onMouseEvent(world2dMouseEventFx);
            }

            return acumulator;
        });

        // Only events that no hit object consumed, including clicks on empty space, reach the
        // subclass.
        if(!consumed) {
            onMouseEventNotConsumed(world2dMouseEventFx);
        }
    }

}
