/*
 * Maps an integer id to a char; DefaultCharTable returns 32 + id.
 */
package unnamed;

public interface CharTable
{
	public char charFor(int id);
}
