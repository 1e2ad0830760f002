package app.shape;

public enum ShapeType {

    /**
     * Common shape. Four edge.
     */
    QUADRANGLE,
    /**
     * Path shape.
     */
    PATH,

}
