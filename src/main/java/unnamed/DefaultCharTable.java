package unnamed;

/*
    Glyph i of a font is the printable ASCII char 32 + i.
*/

public final class DefaultCharTable implements CharTable
{
	public final char charFor(final int id)
	{
		return (char) (32 + id);
	}
}
