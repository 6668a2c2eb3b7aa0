package ca.talnozo.app.models;

/**
 * Marks a value that a model can hold.
 */
public interface ModelValue {

}
