/*
 * Axis-aligned rectangles in world units, linked into a tree of hitboxes where children take world
 * positions from local offsets. setChildren and updateChildren push positions down the tree, and
 * findHit descends it to find a box overlapping a probe. projectToScreen and isInView scale world
 * coordinates by GameMIDlet.viewWidth / 1024 and compare them with the HUD bounds, filling the
 * screen fields as they go.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

public class Node
{
	public Node[] children;
	public Node parent;
	public int localX, localY;
	public int worldX, worldY;
	public int width, height;
	public int screenX, screenY;
	public int screenW, screenH;
	/**
	 * Battle.clock value at the last screen-size refresh in projectToScreen.
	 */
	public long lastFrame;
	public boolean visible = true;
	/**
	 * Value findHit returns when this box is hit and none of its children are.
	 */
	public int hitId;

	public Node( int nx, int ny, int lx, int ly, int w, int h, int id )
	{
		setLayout( nx, ny, lx, ly, w, h, id );
	}

	public final void setLayout( final int nx, final int ny, final int lx, final int ly, final int w, final int h, final int id )
	{
		worldX = nx;
		worldY = ny;
		localX = lx;
		localY = ly;
		width = w;
		height = h;
		hitId = id;
	}

	/**
	 * Null is ignored. Each child gets this node as parent and this node's position plus its local
	 * offset as its world position.
	 */
	public final void setChildren( Node[] array )
	{
		if ( array == null )
		{
			return;
		}
		final int n = array.length;
		children = array;
		for ( int i = 0; i < n; ++i )
		{
			final Node child;
			( child = array[ i ] ).parent = this;
			child.worldX = child.localX + worldX;
			child.worldY = child.localY + worldY;
			updateChildren( child, worldX, worldY );
		}
	}
	
	/**
	 * Breadth-first over root's subtree. Every node reached gets world position (nx, ny) plus its
	 * own local offset, and its children get this node as parent, so deeper levels are placed from
	 * the same origin rather than from their immediate parent.
	 */
	public final void updateChildren( final Node root, final int nx, final int ny )
	{
		// breadth-first walk over the subtree
		Vector treeWalker = new Vector();
		treeWalker.addElement( root );
		while( true )
		{
			final Node current;
			current = ( (Node) treeWalker.firstElement() );
			treeWalker.removeElementAt( 0 );
			if ( current.children != null )
			{
				for ( int i = 0, n = current.children.length; i < n; ++i )
				{
					treeWalker.addElement( current.children[ i ] );
					current.children[ i ].parent = this;
				}
			}
			current.worldX = nx + current.localX;
			current.worldY = ny + current.localY;
			if ( treeWalker.isEmpty() )
			{
				return;
			}
		}
	}

	/**
	 * Edges are inclusive: a box at worldX 10 with width 5 spans 10 to 15, so a probe at px 15
	 * with outW 1 overlaps it.
	 */
	public final boolean overlaps( final int px, final int py, final int outW, final int outH )
	{
		if( this.worldX > px + outW )
			return false;
		if( this.worldY > py + outH )
			return false;
		if( this.worldX + this.width < px )
			return false;
		if( this.worldY + this.height < py )
			return false;
		return true;
	}

	public final void moveTo( final int x, final int y )
	{
		this.worldX = localX + x;
		this.worldY = localY + y;
	}

	/**
	 * Returns -1 on a miss; otherwise the first child hit, searched recursively, or this node's
	 * hitId when no child is hit. Children are re-attached first if the first one's parent link
	 * points elsewhere.
	 */
	public final int findHit( final int px, final int py, final int outW, final int outH )
	{
		if ( overlaps( px, py, outW, outH ) )
		{
			if ( children != null )
			{
				if ( children[ 0 ].parent != this )
				{
					setChildren( children );
				}
				int n;
				// with eight children the second half is tested first
				if ( ( n = children.length ) == 8 )
				{
					final int startOffset = 4;
					for ( int i = startOffset; i < n; ++i )
					{
						int toHit;
						if ( ( toHit = children[i].findHit( px, py, outW, outH ) ) != -1 )
						{
							return toHit;
						}
					}
					// Halving n makes the next loop test only the first four children.
					n >>= 1;
				}
				for ( int i = 0; i < n; ++i )
				{
					int toHit;
					if ( ( toHit = children[ i ].findHit( px, py, outW, outH ) ) != -1 )
					{
						return toHit;
					}
				}
			}
			return hitId;
		}
		return -1;
	}
	
	/**
	 * Example: width 20 at viewWidth 2048 gives 40, then 41 since the scale exceeds 1024.
	 */
	public final void updateScreenSize()
	{
			this.screenW = width * GameMIDlet.viewWidth >> 10;
			this.screenH = height * GameMIDlet.viewWidth >> 10;
			if ( GameMIDlet.viewWidth > 1024 )
			{
				this.screenW++;
				this.screenH++;
			}
	}

	/**
	 * Visible if any part lies between hudLeft and hudRight and between 15 and hudBottom; screen
	 * size is refreshed at most once per Battle.clock value.
	 */
	public final boolean projectToScreen( final int camera_x, final int camera_y, final int offx, final int offy )
	{
		this.screenX = (((this.worldX + offx)*GameMIDlet.viewWidth) >> 10) - camera_x;
		this.screenY = ((((this.worldY + offy)*GameMIDlet.viewWidth) >> 10) - camera_y);
		if( this.lastFrame != Battle.clock )
		{
			this.lastFrame = Battle.clock;
			updateScreenSize(); 
		}
		if( this.screenX + this.screenW < GameMIDlet.hudLeft
			|| this.screenX > GameMIDlet.hudRight
			|| this.screenY + this.screenH < 15
				|| this.screenY > GameMIDlet.hudBottom )
		{
			this.visible = false;
			return false;
		}
		this.visible = true;
		return true;
	}
	
	/**
	 * Unlike projectToScreen, this needs the whole box inside and recomputes its size on every
	 * call. The shift applies to the whole sum, so viewWidth 1024 gives a top bound of (15 +
	 * 10240) >> 10 = 10.
	 */
	public final boolean isInView( final int camera_x, final int camera_y )
	{
		this.screenX = ((this.worldX*GameMIDlet.viewWidth) >> 10) - camera_x;
		this.screenY = ((this.worldY*GameMIDlet.viewWidth) >> 10) - camera_y;
		this.updateScreenSize();
		if( this.screenX < GameMIDlet.hudLeft
			|| this.screenX + this.screenW > GameMIDlet.hudRight
			|| this.screenY < 15 + 10*GameMIDlet.viewWidth >> 10
				|| this.screenY + this.screenH > GameMIDlet.hudBottom )
		{
			return false;
		}
		return true;
	}
}
