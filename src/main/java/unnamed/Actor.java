/*
 * Models one target on the battlefield. It claims a slot on its Tower and builds a Node hitbox
 * tree positioned from per-type offsets. It then moves through numbered phases, each setting an
 * animation and a timeout, and draws itself with an optional health bar. configure ties the actor
 * to its Tower and Animation; setPhase calls setTypeStats, which resolves pixel offsets through
 * updatePosition and applies them with refreshNode. Free-slot checks read GameMIDlet.targets and
 * GameMIDlet.supportStrike, and scheduleArrival writes a move window and its endpoints into
 * GameMIDlet statics.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class Actor
{
	public int phase;
	public int type;
	public int health;
	public Animation view;
	public Node node;
	/**
	 * Milliseconds set by setPhase: zero for phases 4 and 8, a per-type delay for phase 0, 5000
	 * for types from 50 up in phase 1, otherwise the animation's duration.
	 */
	public long timeout;
	/**
	 * Tower the actor stands on; its slots, facing, hitId and pixelPosition drive placement.
	 */
	public Tower path;
	public int w, h;
	public int offx, offy;
	/**
	 * Slot coordinates on path, or -1 for actors that are not bound to a slot.
	 */
	public int cx, cy;
	public int barColor = 65280;
	public int state;
	/**
	 * The first and second fields and offsetVec are offsets passed to path.pixelPosition by
	 * updatePosition, set per type in setTypeStats; speed, set from the same switch, is passed
	 * with them.
	 */
	public int lrTimer, udTimer, speed, offsetVec;
	public int animFrame;
	public int spawnIndex;
	/**
	 * Start of the two-second blink window checked in paint.
	 */
	public long lastTime;

	/**
	 * Only id, cd, data, target and ua are used; nx, ny, ca and cb are ignored, and a false result
	 * from configure is discarded.
	 */
	public Actor( int id, int nx, int ny, int ca, int cb, int cd, Animation data, Tower target, int ua )
	{
		node = new Node( 0, 0, 0, 0, 0 , 0, 1 );
		configure( 0, 0, id, cd, data, target, ua );
	}

	/**
	 * Returns false, leaving the actor unchanged, when the tower has no free slot after ten tries.
	 * Ids 4 to 29 while a boss exists, and ids from 50 up, skip slot selection and use cx = cy =
	 * -1. A null target skips slot handling and leaves path as it was.
	 */
	public final boolean configure( int width, int height, int id, int health, Animation data, Tower target, int phase )
	{
		if( target == null )
			;
		else if( ( id >= 4 && id < 30 && Battle.boss != null ) || id >= 50 )
		{
			this.path = target;
			this.cx = this.cy = -1;
		}
		else
		{
			int[] rc;
			if( ( rc = findFreeCell( target ) ) == null )
				return false;
			this.cx = rc[0];
			this.cy = rc[1];
			this.path = target;
		}
		this.type = id;
		view = data;
		this.health = health;
		// setPhase computes offx and offy through setTypeStats, so it must run before the layout
		// below reads them; setLayout then overwrites the node's world position and sets its hitId
		// to 1.
		setPhase( phase );
		
		node.setLayout( offx, offy, 0, 0, width, height, 1 );
		
		// Ids below 10 get hitbox children from GameMIDlet.hitboxes; id 1 uses its whole array,
		// other ids take four of eight by the tower's facing.
		if ( id != -1 && id < 10 )
		{
			Node[] hboxes = GameMIDlet.hitboxes[ id ];
			Node[] normal = hboxes;
			if( id != 1 )
			{
				// the first four hitboxes belong to one facing, the last four to the other
				if( this.path.facing == 1 )
					normal = new Node[]{ hboxes[0], hboxes[1], hboxes[2], hboxes[3] };
				else
					normal = new Node[]{ hboxes[4], hboxes[5], hboxes[6], hboxes[7] };
			}
			
			if ( id != -1 && id < 30 )
				node.setChildren( normal );
		}
		// Zero disables the hit blink in paint.
		animFrame = 0;
		return true;
	}

	/**
	 * Starts a move at Battle.clock. Without a boss the actor takes a new free slot, keeping its
	 * old one if none is found, over a fixed 4000 ms. With a boss it picks a random screen point,
	 * and the window lasts the distance times 1024 divided by the tower's timing.
	 */
	public final void scheduleArrival()
	{
		GameMIDlet.moveStart = Battle.clock;
		if( Battle.boss == null )
		{
			int[] rc;
			if( ( rc = findFreeCell( path ) ) != null )
			{
				this.cx = rc[0];
				this.cy = rc[1];
			}
			GameMIDlet.moveEnd = GameMIDlet.moveStart + 4000L;
		}
		else
		{
			int sx;
			GameMIDlet.moveFromX = path.worldX;
			GameMIDlet.moveFromY = path.worldY;
			if( path.hitId == 9 )
				sx = 5 + Math.abs( GameMIDlet.random.nextInt() %( GameScene.viewWidth - ( path.width + 15 ) ) );
			else
			{
				sx = 10 + Math.abs( GameMIDlet.random.nextInt() %( GameScene.quarterViewWidth ) );
				// For towers other than hitId 9, sx falls in a quarter-width band and is shifted
				// right when the actor is left of centre, so it moves to the other side.
				if ( node.screenX < GameScene.centerX )
					sx += GameScene.centerX + GameScene.quarterViewWidth - path.width - 20;
			}
			// Shifting left by ten and dividing by 1024 gives back sx + windowX as long as no
			// overflow occurs.
			GameMIDlet.moveToX = ( ( sx + GameMIDlet.windowX ) << 10 ) / 1024;
			// Indexed by hitId - 9, so hitId must be at least 9 on this path.
			int speed = Battle.timings[ path.hitId - 9 ];
			// Only hitId 9 and 10 pick a new Y; other towers keep the previous moveToY.
			if( path.hitId == 9 || path.hitId == 10 )
				GameMIDlet.moveToY = ( (20 + Math.abs( GameMIDlet.random.nextInt() %( GameScene.viewHeight - 35 - path.height ) ) + GameMIDlet.windowY ) << 10 ) / 1024;
			// travel time grows with the distance from the scope to the new position
			int deltaX = GameMIDlet.moveToX - GameMIDlet.cursorX;
			int deltaY = GameMIDlet.moveToY - GameMIDlet.cursorY;
			int dis = GameScene.isqrt( (long) ( deltaX * deltaX + deltaY * deltaY ) );
			// Example: a distance of 200 with speed 512 gives (200 << 10) / 512 = 400 ms.
			GameMIDlet.moveEnd = GameMIDlet.moveStart + ( ( dis << 10 ) / speed );
		}
	}

	/**
	 * Returns a column and row from target.randomSlot. The slot must not be held by supportStrike
	 * on the same tower or by any live target on it. Returns null after ten occupied draws, or for
	 * a null tower.
	 */
	private static int[] findFreeCell( Tower target )
	{
		int[] rand = null;
		boolean occupied = false;
		int n = 0;
		if( target != null )
		{
			// try up to ten random slots until one is not taken by another actor
			do
			{
				++n;
				occupied = false;
				rand = target.randomSlot();
				if ( target == GameMIDlet.supportStrike.path )
				{
					occupied = rand[0] == GameMIDlet.supportStrike.cx && rand[1] == GameMIDlet.supportStrike.cy;
				}
				// Entries with type -1 are skipped, and the loop stops at the first clash.
				for( int i = 0; i < GameMIDlet.targets.length && !occupied; ++i )
				{
					final Actor x;
					if( ( x = GameMIDlet.targets[i] ).type != -1 && target == x.path )
						occupied = rand[0] == x.cx && rand[1] == x.cy;
				}
			}
			while( occupied && n < 10 );
		}
		return occupied ? null : rand;
	}

	/**
	 * Probes a box one unit wide at (x, y), widened to three while the special bullet is active,
	 * and returns the hitId found by the node tree or -1.
	 */
	public final int hitTest( int x, int y )
	{
		int now = 1;
		int then = 1;
		if( GameMIDlet.specialBulletActive )
		{
			now = 3;
			then = 3;
		}
		return node.findHit( x, y, now, then );
	}
	
	/**
	 * Types 10 to 13 and 50 to 55 use fixed values. Any other type reads an entry from
	 * objectFrames and uses Animation.unpack(entry, 3) as the index into objectYs or
	 * objectHeights, chosen by facing. It then extracts the four values from that packed int.
	 */
	public final void setTypeStats( int frameIdx )
	{
		byte offsetVec;
		int n;
		int idx;
		switch( type )
		{
			case 10: case 11:
			case 12: case 13:
			{
				lrTimer = 7;
				udTimer = 20;
				offsetVec = 0;
				n = 0;
				break;
			}
			case 50:
			{
				lrTimer = 9;
				udTimer = -16;
				offsetVec = -5;
				n = 3;
				break;
			}
			case 51:
			{
				lrTimer = -17;
				udTimer = -16;
				offsetVec = -5;
				n = -5;
				break;
			}
			case 52:
			{
				lrTimer = 10;
				udTimer = -27;
				offsetVec = -5;
				n = 3;
				break;
			}
			case 53:
			{
				lrTimer = -25;
				udTimer = -27;
				offsetVec = -5;
				n = -5;
				break;
			}
			case 54:
			{
				lrTimer = 4;
				udTimer = -17;
				offsetVec = -1;
				n = 3;
				break;
			}
			case 55:
			{
				lrTimer = -15;
				udTimer = -17;
				offsetVec = -1;
				n = -4;
				break;
			}
			default:
			{
					idx = GameMIDlet.objectFrames[ type ][ frameIdx ][ 0 ];
					if ( path.facing == 1 )
					{
						idx = GameMIDlet.objectYs[ type ][ Animation.unpack( idx, 3 ) ];
					}
					else
					{
						idx = GameMIDlet.objectHeights[ type ][ Animation.unpack( idx, 3 ) ];
					}
				lrTimer = Animation.extractField( idx, 0 );
				udTimer = Animation.extractField( idx, 1 );
				n = Animation.extractField( idx, 2 );
				offsetVec = Animation.extractField( idx, 3 );
			}
		}
		
		// n is stored as speed, the third value passed to pixelPosition.
		this.speed = n;
		this.offsetVec = offsetVec;
		updatePosition();
		refreshNode();
	}
	
	/**
	 * pixelPosition returns four values: the first pair becomes the node's world position and w,
	 * h; the second pair becomes offx, offy.
	 */
	private void updatePosition()
	{
		int[] rcOut = path.pixelPosition( cx, cy, lrTimer, udTimer, speed, offsetVec );
		node.worldX = rcOut[ 0 ];
		node.worldY = rcOut[ 1 ];
		this.w = rcOut[ 0 ];
		this.h = rcOut[ 1 ];
		this.offx = rcOut[ 2 ];
		this.offy = rcOut[ 3 ];
	}

	/**
	 * Phase -1 only stores the value. Phase 5 removes the actor and adds one to the tower's
	 * freeCount. Phases 4 and 8 use frame 0, and phase 8 keeps the current animation, only
	 * re-attaching hitboxes.
	 */
	public final void setPhase( int newPhase )
	{
		int dist;
		
		this.phase = newPhase;
		if( this.phase == -1 )
		{
			return;
		}
		// phase 5 removes the actor
		if( this.phase == 5 )
		{
			if( this == GameMIDlet.supportStrike )
				type = -1;
			else
				GameMIDlet.removeTarget( GameMIDlet.targets, this );
			
			path.freeCount++;
			return;
		}
	
		dist = this.phase;
		if( this.phase == 4 || this.phase == 8 )
			dist = 0;
		setTypeStats( dist );
		if ( this.phase != 8 )
			view.setAnimation( dist );
		else
			node.setChildren( node.children );

		long startCountdown;
		switch( phase )
		{
			case 4:
			case 8:
			{
				startCountdown = 0L;
				break;
			}
			case 0:
			{
				// Phase 0 waits by type: type 4 on hitId 11 waits 3500 ms, type 50 a random 7000
				// to 10999 ms, and an unlisted type on screen 3 waits 8600 - 600 = 8000 ms.
				switch( type )
				{
					case 10: case 11:
					case 12: case 13:
						startCountdown = 8000L;
						break;
					case 4:
						if( path.hitId == 9 )
						{
							startCountdown = 4500L;
							break;
						}
						if( path.hitId == 11 )
						{
							startCountdown = 3500L;
							break;
						}
						if( path.hitId == 10 )
						{
							startCountdown = 5000L;
							break;
						}
						startCountdown = 4000L;
						break;
					case 3:			startCountdown = 10000L;break;
					case 50:		startCountdown = 7000 + Math.abs( GameMIDlet.random.nextInt() %( 4000 ) );break;
					case 51:		startCountdown = 7000 + Math.abs( GameMIDlet.random.nextInt() %( 4000 ) );break;
					case 52:		startCountdown = 7000 + Math.abs( GameMIDlet.random.nextInt() %( 3000 ) );break;
					case 53:		startCountdown = 7000 + Math.abs( GameMIDlet.random.nextInt() %( 3000 ) );break;
					case 54:		startCountdown = 4500 + Math.abs( GameMIDlet.random.nextInt() %( 2000 ) );break;
					case 55:		startCountdown = 4500 + Math.abs( GameMIDlet.random.nextInt() %( 2000 ) );break;
					default:		startCountdown = 8600 - ( 200 * GameMIDlet.currentScreen );
				}
				break;
			}
			default:
			{
				if ( type == 3 && phase == 0 )
				{
					startCountdown = 10000L;
				}
				else if ( type >= 50 && phase == 1 )
				{
					startCountdown = 5000;
				}
				else
				{
					// Any other phase lasts as long as its animation.
					startCountdown = view.duration;
				}
			}
		}
		this.timeout = startCountdown;
	}

	/**
	 * Actors on the boss tower recompute their offsets on each call, since that tower moves. The
	 * node is placed at offx, offy when viewWidth is at least 4096 and at w, h otherwise. For boss
	 * towers the hitbox children are then re-positioned.
	 */
	public final void refreshNode()
	{
		if( this.type != -1 )
		{
			if( path == Battle.boss )
			{
				updatePosition();
			}
			
			if( GameMIDlet.viewWidth >= 4096 )
				node.moveTo( offx, offy );
			else
				node.moveTo( w, h );
			
			if( path == Battle.boss )
				node.setChildren( node.children );
		}
	}

	/**
	 * Width is twice the health scaled by viewWidth / 1024: health 3 at viewWidth 2048 gives 6 *
	 * 2048 >> 10 = 12 pixels, 2 pixels tall, drawn above the node's last screen position. Health 1
	 * is red, 2 is yellow and anything else is green.
	 */
	private void drawBar( Graphics g )
	{
		int barWidth = this.health << 1;
		int barX = node.screenX - (2 * GameMIDlet.viewWidth >> 10);
		barWidth = ( barWidth * GameMIDlet.viewWidth ) >> 10;
		int y = node.screenY - ( 3 * GameMIDlet.viewWidth >> 10 );
		int color;
		switch( health )
		{
			case 1:
				color = 16711680;
				break;
			case 2:
				color = 16776960;
				break;
			default:
				color = 65280;
				break;
		}
		Scene.clipScreen( g );
		g.setColor( color );
		g.fillRect( barX, y, barWidth, GameMIDlet.viewWidth >> 10 );
	}

	/**
	 * Draws nothing in phase 8, and at scales other than 4096 also hides phases 1 and 5; types
	 * from 50 up are drawn only at viewWidth 4096 or above.
	 */
	public final void paint( Graphics g, int mapOffsetX, int mapOffsetY )
	{
		if( this.phase != 8
			&& ( GameMIDlet.viewWidth == 4096 || ( this.phase != 1 && this.phase != 5 ) )
			&& node.projectToScreen( mapOffsetX, mapOffsetY, 0, 0 ) )
		{
			view.x = this.node.screenX;
			view.y = this.node.screenY;
			
			if( type >= 50 && GameMIDlet.viewWidth < 4096 )
				return;
			
			int alt = -1;
			// blinking alternate frame after a hit
			if ( ( view.lifeState != 0 && view.lifeState != 1 ) && ( animFrame == 2 || ( animFrame == 1 && lastTime + 2000L >= Battle.clock && Battle.clock % 175L < 83L ) ) )
			{
				switch( type )
				{
					case 0:
					{
						alt = 1;
						break;
					}
					case 2:
					{
						alt = 0;
						break;
					}
				}
			}
			else if ( type == 1 )
			{
				if ( phase == 3 )
					alt = 2;
			}
			else if ( type == 3 )
			{
				if ( phase == 1 )
					alt = 3;
				
			}
			this.view.draw( g, System.currentTimeMillis(), GameMIDlet.viewWidth, alt);
		}
		
		// Types 4 to 9 get a health bar in every phase but 8, even when the projection above found
		// the node off screen.
		if ( type >= 4 && type < 10 && this.phase != 8 )
		{
			drawBar( g );
		}
	}
}
