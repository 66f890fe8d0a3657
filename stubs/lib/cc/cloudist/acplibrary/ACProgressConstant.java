// Stand-in for the ACProgress library: the constant the app passes to ACProgressFlower.Builder.direction.
package cc.cloudist.acplibrary;

public final class ACProgressConstant {

    /** The flower's bright petal turns clockwise (call sites also pass the literal 100). */
    public static final int DIRECT_CLOCKWISE = 100;

    private ACProgressConstant() {
    }
}
