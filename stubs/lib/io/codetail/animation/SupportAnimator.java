// Stand-in for the circular-reveal animation library: the SupportAnimator type, which the app only holds in a field.
package io.codetail.animation;

public abstract class SupportAnimator {
}
