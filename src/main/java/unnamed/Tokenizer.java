/*
 * Counts tokens up front, then nextToken returns them in order from position.
 */
package unnamed;

/*
    Splits a string at a separator; empty tokens count.
*/

public final class Tokenizer
{
	public int count;
	private final String text;
	private final char separator;
	private int position;

	public Tokenizer(final String s, final char c)
	{
		text = s;
		separator = c;
		// Tokens are separators plus one: "a,,b" gives three, "" gives one.
		count = 1;
		for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, i + 1))
			++count;
	}

	public final String nextToken()
	{
		int end = text.indexOf(separator, position);
		if (end < 0)
			end = text.length();
		final String token = text.substring(position, end);
		position = end + 1;
		return token;
	}
}
