/*
 * Holds a reference to a Layer with no behaviour of its own.
 */
package unnamed;

public final class Viewport
{
	public Layer layer;
}
