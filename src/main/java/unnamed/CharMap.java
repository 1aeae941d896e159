/*
 * Exposes a replaceable static character table for id lookups.
 */
package unnamed;

public final class CharMap
{
	public static CharTable font = new DefaultCharTable();
	public static int spaceAdd = 128;
	public static int lineAdd = 128;
	
	public static char lookupChar(final int id)
	{
		// Reads font per call, so reassigning it affects later lookups.
		return font.charFor(id);
	}
}
