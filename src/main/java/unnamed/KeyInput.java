package unnamed;

/*
    The fixed screen size the layout is made for.
*/

public final class KeyInput
{
	public static final int width = 128;
	public static final int height = 128;
	public static final int screenWidth = width;
	public static final int screenHeight = height;
}
