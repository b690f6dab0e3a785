package core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import unnamed.AnimatedSprite;
import unnamed.AppMain;
import unnamed.BackgroundScreen;
import unnamed.BaseMenu;
import unnamed.BorderContainer;
import unnamed.CharacterCustomizer;
import unnamed.CharacterSelectScreen;
import unnamed.Config;
import unnamed.Delay;
import unnamed.FillLayer;
import unnamed.Font;
import unnamed.GameBase;
import unnamed.GameScreen;
import unnamed.GameStartTask;
import unnamed.ImageSprite;
import unnamed.ItemGroup;
import unnamed.Menu;
import unnamed.MenuListener;
import unnamed.Node;
import unnamed.OptionsMenu;
import unnamed.Persistable;
import unnamed.ProfileTask;
import unnamed.PromptScreen;
import unnamed.RankingTask;
import unnamed.RecordHooks;
import unnamed.RecordListener;
import unnamed.SaveData;
import unnamed.ScoreSubmitTask;
import unnamed.SoftKeyLabel;
import unnamed.SplashScene;
import unnamed.SwipeScreen;
import unnamed.TaskScreen;
import unnamed.TextLabel;
import unnamed.TextLine;
import unnamed.TextScreen;

public final class GameMIDlet extends GameBase implements MenuListener, Persistable {

	private GameScreen game;

	private static int soundId;
	
	private static SoftKeyLabel leftSoftKey;
	private static SoftKeyLabel rightSoftKey;
	
	public static StringBuffer textBuffer = new StringBuffer();
	
	private boolean compactLayout;
	
	private boolean soundsLoaded;
	
	private static BackgroundScreen screenManager;
	
	private BorderContainer currentOverlay;
	private Node pendingScreen;
	
	private static AnimatedSprite cursorImage;
	
	public GameMIDlet() {
		super( -1, 0x82 );
		fonts = new Font[ 0x0c ];
	}
	
	public final void shutdown() {
		if( game != null ) {

			try {
				RecordHooks.storeRecord( 0,

				AppMain.getSaveData().getId(), game.getScore(), true );
			} catch( Exception e ) {
				
			}
		}
		
		super.shutdown();
	}
	
	protected final void initScene() {
		
		 try { ensureRecordCount( "n", 3 ); } catch( Exception e ) {}
		RecordHooks.setListener( new int[] { 24 }, new RecordListener( this ) );

		String prefix = "/fonts/";
		for( byte i = 0; i < fonts.length; ++i ) {
			if( isCompact() ) {
				if( i >= 3 && i <= 9 )
					fonts[ i ] = getFont( 1 );
				else
					fonts[ i ] = Font.load( prefix + i );
			} else {
				fonts[ i ] = Font.load( prefix + i );
				if( i >= 3 && i <= 9 )
					fonts[ i ].setSpacing( 0xffffffff );
			}
		}

		fonts[ 1 ].setSpacing( 0xfffffffe );
		fonts[ 2 ].setSpacing( 0xffffffff );


		screenManager = new BackgroundScreen();
		leftSoftKey = new SoftKeyLabel( (byte) 0 );
		rightSoftKey = new SoftKeyLabel( (byte) 2 );
		display.setSoftKey( 0, leftSoftKey );
		display.setSoftKey( 2, rightSoftKey );
		
		display.setClearColor( 0x32abca );

		try {
			loadRecord( "n", 3, this );
		} catch( Exception e ) {
			GameMIDlet.language = 0;
		}
		try { loadStrings( 72, language == 0 ? "/en.dat" : "/pt.dat" ); } catch( Exception e ) {}

		runSafely( 27 );
	}
	
	private final void loadSounds() {
		String[] sounds = new String[ 9 ];
		for( byte i = 0; i < sounds.length; ++i )
			sounds[ i ] = "/" + i + ".mid";
		Delay.load( "n", 1, sounds );
		soundsLoaded = true;
	}
	
	public synchronized final void handleCommand( BaseMenu menu, int cmd, int item ) {
		
		switch( cmd ) {

		case 0x01:
			Delay.setSoundEnabled( item == 2 );
			Delay.stopAll();
			runSafely( 0x03 );
			break;

		case 0x04:
			runSafely( 0x05 );
			break;

		case 0x06:

			// the fourth screen of this list is not offered, later entries shift by one
			if( item >= 3 )
				++item;

			switch( item ) {
			case 0:
				runSafely( 0x22 );
				break;

			case 1:
				runSafely( 0x08 );
				break;

			case 2:
				runSafely( 0x1f );
				break;

			case 3:
				runSafely( 0x1e );
				break;

			case 4:
				runSafely( 0x0a );
				break;

			case 5:
				runSafely( 0x09 );
				break;
				
			case 6:
				exitGame();
				break;
			}
			
			break;

		case 0x08:

			if( Delay.supportsVibration() ) {
				switch( item ) {
				case 1:
					Delay.vibrate( 0x12c );
					break;

				case 2:
					Delay.stopAll();
					runSafely( 0x06 );
					break;
				}
			} else {
				switch( item ) {
				case 1:
					Delay.stopAll();
					runSafely( 0x06 );
					break;
				}
			}
			
			break;
			
		case 0x09:

			runSafely( 0x06 );
			break;
		
		case 0x0a:
			
			switch( item ) {
			case 0:
				runSafely( 0x0c );
				break;

			case 1:
				runSafely( 0x0d );
				break;

			case 2:
				runSafely( 0x0e );
				break;

			case 3:
				runSafely( 0x06 );
				break;
			}
			
			break;
			
		case 0x11:

			if( Delay.supportsVibration() ) {
				switch( item ) {
				case 0:
					Delay.stopAll();
					runSafely( 0x12 );
					break;

				case 1:
					Delay.setSoundEnabled( !Delay.isSoundEnabled() );
					break;

				case 2:
					Delay.setVibrationEnabled( !Delay.isVibrationEnabled() );
					Delay.vibrate( 0x12c );
					break;

				case 3:
					runSafely( 0x17 );
					break;
					
				case 4:
					runSafely( 0x16 );
					break;
				}
			} else {
				switch( item ) {
				case 0:
					Delay.stopAll();
					runSafely( 0x12 );
					break;

				case 1:
					Delay.setSoundEnabled( !Delay.isSoundEnabled() );
					break;

				case 2:
					runSafely( 0x17 );
					break;
					
				case 3:
					runSafely( 0x16 );
					break;
				}
			}
			
			break;
			
		case 0x16:

			switch( item ) {
			case 1:
				exitGame();
				break;

			case 2:
				runSafely( 0x11 );
				break;
			}
			
			break;
			
		case 0x17:

			switch( item ) {
			case 1:
				Delay.stopAll();
				Delay.play( 0, -1 );
				runSafely( 0x06 );
				break;

			case 2:
				runSafely( 0x11 );
				break;
			}
			
			break;

		case 0x18:
			switch( item ) {
			case 1:
				GameScreen.setBonus( 0 );
				runSafely( 0x07 );
				break;
			case 2:
				GameScreen.setBonus( 10 );
				runSafely( 0x07 );
				break;
			case 3:
				GameScreen.setBonus( 20 );
				runSafely( 0x07 );
				break;
			case 4:
				runSafely( 0x1a );
				break;
			}
			
		break;
			
		case 0x1b:

			try {
				switch( item ) {
				case 1: {
					language = 0;
					loadStrings( 72, "/en.dat" );
					runSafely( 0x01 );
					break;
				}

				case 2: {
					language = 2;
					loadStrings( 72, "/pt.dat" );
					runSafely( 0x01 );
					break;
				}
				}

				saveRecord( "n", 3, this );
			} catch( Exception e ) {
				exitGame();
			}
			
			break;

		case 0x22:

			switch( item ) {
			case 1: {

				Delay.stopCurrent();
				runSafely( 0x19 );
				break;
			}

			case 2:

				runSafely( 0x20 );
				break;

			case 3:

				runSafely( 0x06 );
				break;
			}
			
			break;
		}
		
	}
	
	public void handleEvent( BaseMenu menu, int cmd, int item ) {
	}

	public static final void finishGame( long score )
	{
		GameMIDlet midlet = (GameMIDlet) instance;
		
		midlet.game.setState( -1 );
		
		midlet.releaseGame();

		try {
			SaveData save = AppMain.getSaveData();
			
			if( score > 0L && RecordHooks.checkRecord( 0, save.getId(), score, true ) > 0 ) {
				runSafely( 0x21 );
				
			} else {
				runSafely( 0x06 );
			}
			
		} catch( Exception e ) {
			runSafely( 0x06 );
		}
		
	}
	
	public static final byte checkRecord( long score ) {
		
		try {
			
			byte result = RecordHooks.checkRecord( 0, AppMain.getSaveData().getId(), score, true );
			GameScreen.setMessageCode( result );
			
			return result;
		} catch( Exception ex ) {
			return 0;
		}
	}
	
	private final void releaseGame() {
		if( game != null ) {
			game.getGameScene().release();
			game = null;
		}
		
		System.gc();
	}
	
	public static final boolean isCompact() {
		return ((GameMIDlet) getInstance()).compactLayout;
	}
	
	public static final int roundUp( int base, int roundTo ) {
		int orphanCount = base % roundTo;
		return orphanCount == 0 ? base : base + ( roundTo - orphanCount );
	}
	
	// right-aligns the digits, pads with the given character and optionally groups by three
	public static final String formatNumber( long n, int minLength, char zero, char separator ) {
		char[] digits = String.valueOf( n ).toCharArray();
		boolean addSep = separator != '\u0000';

		char[] buf = new char[ addSep ? minLength + roundUp( minLength, 3 ) / 3 - 1 : minLength ];
		
		int ri;
		for( ri = buf.length - 1, n = 0; n < minLength; ++n ) {
			if( addSep && n > 0 && n % 3 == 0 )
				buf[ ri-- ] = separator;
			
			if( n < digits.length )
				buf[ ri-- ] = digits[ digits.length - (int)n - 1 ];
			else
				buf[ ri-- ] = zero;
		}
		
		return new String( buf );
	}
	
	public final void save( DataOutputStream stream ) {
		try	{
			stream.writeByte( language );
			stream.writeBoolean( Delay.isSoundEnabled() );
    	} catch( Throwable t ) { throw GameMIDlet.<RuntimeException>rethrow( t ); }
	}

	public final void load( DataInputStream stream ) {
		try	{
			language = stream.readByte();
			stream.readBoolean();
    	} catch( Throwable t ) { throw GameMIDlet.<RuntimeException>rethrow( t ); }
	}
	
	public static final void showSoftKey( byte index, int textId, int delay ) {
		
		if( index == 2 )
			soundId = textId;
		
		if( textId < 0 ) {
			showOnSoftKey( index, null, true, 0 );
		} else {
			try {
				
				showOnSoftKey( index, new TextLine( 2, textId ), true, delay );
			} catch( Exception e ) {
			}
		}
	}
	
	protected final int handleAction( int state ) {
		
		GameMIDlet instance = (GameMIDlet) GameMIDlet.instance;
		
		int scr = 0;
		
		boolean overlaying = false;
		
		if( state == lastResult )
			return state;
		
		Node screen = null;
		int sfx = -1;
		int bgm = -1;
		int delay = 0;
		
		try {
			
			switch( state ) {
			
			case 0x01: {
				
				if( !soundsLoaded )
					loadSounds();
				
				ItemGroup group = new ItemGroup(
						instance,
						state,
						getFont( 1 ),
						createCursor(),
						19,
						20,
						21,
						-1,
						false );
				group.setMode( (byte) 1 );
				group.setSelectedIndex( Delay.isSoundEnabled() ? 2 : 1 );
				group.setMargins( 20, 10 );
				screen = group;
				
				sfx = 0x00000000;
				bgm = 0x00000039;
				break;
			}
				
			case 0x03:

				scr = 0x02;
				
				if( !soundsLoaded )
					loadSounds();
				
				screen = new PromptScreen( 5, (byte) 1,
						"/splash/",
						0x10,
						-1 );
				
				Delay.play( 0, -1 );
				break;

			case 0x05:

				screen = new SplashScene( getFont( 1 ) );
				scr = 0x02;
				break;
			
			case 0x06: {
				
				releaseGame();
				System.gc();
				
				if( currentOverlay != null ) {
					AppMain.dispose();
					currentOverlay = null;
				}
				
				pendingScreen = null;
				
				if( lastResult == 0x17 )
					resetDisplay( (byte) 0 );
			
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				Menu menu = new Menu( instance, state, getFont( 1 ),
						new int[] { 1, 3, 56, 6, 4, 2 },
						10,
						0,
						5 );
				menu.setCursor( createCursor(), (byte) 1, 6 );
				screen = menu;
				scr = 0;
				break;
			}
				
			case 0x07:

				scr = 0x02;
				screen = new TaskScreen( new GameStartTask( this ), null );
				break;
				
			case 0x08:
				
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				if( Delay.supportsVibration() ) {
					
					OptionsMenu menu2 = new OptionsMenu(
							instance, 
							state,
							getFont( 1 ),
							new int[] { 12, 14, 0 },
							2,
							0,
							11,
							1,
							13,
							0,
							-1 );

					menu2.setCursor( createCursor(), (byte) 1, 6 );
					screen = menu2;
					
				} else {

					OptionsMenu menu2 = new OptionsMenu(
							instance, 
							state,
							getFont( 1 ),
							new int[] { 12, 0 },
							1,
							0,
							11,
							-1,
							-1,
							0,
							-1 );
					
					menu2.setCursor( createCursor(), (byte) 1, 6 );
					screen = menu2;
				}
				
				break;
				
			case 0x09:
				
				overlaying = true;
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				screen = new TextScreen(
						6,
						getFont( 2 ),
						5,
						true
				);
				
				break;
				
			case 0x0a: {
				
				sfx = 0x00000000;
				bgm = 0x00000039;

				Menu menu8 = new Menu( instance, state, getFont( 1 ),
						new int[] { 34, 35, 36, 0 },
						10,
						0,
						3 );
				menu8.setCursor( createCursor(), (byte) 1, 6 );
				screen = menu8;
				break;
			}
				
			case 0x0c: {
				
				overlaying = true;
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				Node[] txts1 = new Node[ 7 ];
				txts1[ 0 ] = new SwipeScreen( this );
				
				for( byte g = 1; g < txts1.length; ++g ) {
					txts1[ g ] = new TextLine( getFont( 3 + g - 1 ), 61 + g - 1 );
				}
				
				TextScreen text1 = new TextScreen(
						10,
						getFont( 2 ),
						getString( 0x08 ) + getVersion(),
						false,
						txts1
				);
				((FillLayer) text1.getHeaderLayer()).setFillColor( 0x0f6981 );
				((FillLayer) text1.getBodyLayer()).setFillColor( 0x32abca );
				
				text1.setSizeValues( Config.screenWidth, Config.screenHeight );
				screen = text1;
				
				break;
			}
				
			case 0x0d: {

				overlaying = true;
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				Node[] txts2 = new Node[ 4 ];

				txts2[ 0 ] = new ImageSprite( "/s.png" );
				txts2[ 1 ] = new ImageSprite( "/q_0.png" );
				txts2[ 2 ] = new ImageSprite( "/x4.png" );
				txts2[ 3 ] = new ImageSprite( "/bomba.png" );

				TextScreen text2 = new TextScreen(
						10,
						getFont( 2 ),
						getString( 0x09 ) + getVersion(),
						false,
						txts2
				);
				((FillLayer) text2.getHeaderLayer()).setFillColor( 0x0f6981 );
				((FillLayer) text2.getBodyLayer()).setFillColor( 0x32abca );
				
				text2.setSizeValues( Config.screenWidth, Config.screenHeight );
				screen = text2;

				break;
			}
				
			case 0x0e: {

				overlaying = true;
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				Node[] txts3 = new Node[ 5 ];

				for( int t = 2; t <= 8; t += 2 ) {
					txts3[ ( t >> 1) - 1 ] = new ImageSprite( "/" + t + ".png" );
				}
				
				txts3[ 4 ] = new ImageSprite( "/s.png" );
				
				TextScreen text3 = new TextScreen(
						10,
						getFont( 2 ),
						getString( 0x0a ) + getVersion(),
						false,
						txts3
				);

				((FillLayer) text3.getHeaderLayer()).setFillColor( 0x0f6981 );
				((FillLayer) text3.getBodyLayer()).setFillColor( 0x32abca );
				
				text3.setSizeValues( Config.screenWidth, Config.screenHeight );
				screen = text3;

				break;
			}

			case 0x0f:
				
				initKeyMap( false );
				screen = currentOverlay;
				scr = 0x02;
				break;
				
			case 0x27:
				
				scr = 0x02;
				game.startRound();
				
			case 0x10:

				if( !Config.getCanvas().hasPointerEvents() )
					delay = 4000;
				
				scr = 0x02;
				screen = game;
				sfx = 0x11;
				break;
				
			case 0x11:
				
				sfx = 0x00000000;
				bgm = 0x00000039;

				if( Delay.supportsVibration() ) {
					
					OptionsMenu menu3 = new OptionsMenu(
							instance,
							state,
							getFont( 1 ),
							new int[] { 15, 12, 14, 26, 2 },
							0,
							1,
							11,
							2,
							13,
							-1, -1 );
					
					menu3.setCursor( createCursor(), (byte) 1, 6 );
					screen = menu3;
				} else {

					int[] actions1 = new int[] { 15, 12, 26, 2 };
					OptionsMenu menu3 = new OptionsMenu(
							instance,
							state,
							getFont( 1 ),
							actions1,
							0,
							1,
							11,
							-1,
							-1, -1, -1 );

					menu3.setCursor( createCursor(), (byte) 1, 6 );
					screen = menu3;
				}
				break;
				
			case 0x13:
				
				Delay.resumeMusic();
				
			case 0x12:

				screen = game;
				game.resume();
				sfx = 0x11;
				break;
				
			case 0x16: {

				sfx = 0x00000000;
				bgm = 0x00000039;

				ItemGroup hi = new ItemGroup(
						instance,
						state,
						getFont( 1 ),
						createCursor(),
						22,
						20,
						21,
						-1,
						false );
				hi.setMode( (byte) 1 );
				hi.setMargins( 20, 10 );
				
				screen = hi;
				break;
			}
				
			case 0x17: {

				sfx = 0x00000000;
				bgm = 0x00000039;

				ItemGroup hi = new ItemGroup(
						instance,
						state,
						getFont( 1 ),
						createCursor(),
						37,
						20,
						21,
						-1,
						false );
				hi.setMode( (byte) 1 );
				hi.setMargins( 20, 10 );
				
				screen = hi;
				break;
			}
				
			case 0x18: {
				
				sfx = 0x00000000;
				bgm = 0x00000039;

				int[] actions = new int[] { 46, 43, 44, 45, 0 };
				
				Menu menu7 = new Menu(
						this,
						state,
						getFont( 1 ),
						
						actions,
						10,
						1,
						actions.length - 1 );
				
				menu7.setSelectedIndex( 2 );
				
				menu7.setCursor( createCursor(), (byte) 1, 6 );
				screen = menu7;
				break;
			}
			
			case 0x19:
				
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				CharacterSelectScreen cMenu7 = new CharacterSelectScreen(
						instance, 
						state );
				screen = cMenu7;
				break;
				
			case 0x1a:
				
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				CharacterCustomizer cMenu8 = new CharacterCustomizer(
						instance, 
						state );
				screen  = cMenu8;
				break;
		
			case 0x1b: {
				
				loadSounds();
				
				sfx = 0x00000000;
				bgm = 0x00000039;
				
				String[] text = new String[] { "CHOOSE LANGUAGE", "ENGLISH", "PORTUGU\u00CAS" };
				Menu menu5 = new Menu(
						this,
						state,
						getFont( 1 ),
						text,
						10,
						1,
						-1,
						null
				);
				menu5.setCursor( createCursor(), (byte) 1, 6 );
				if( language == 0 )
					menu5.setSelectedIndex( 1 );
				else
					menu5.setSelectedIndex( 2 );
				
				screen = menu5;
				
				break; 

			}

			case 0x1c:
				
				screen = currentOverlay;
				scr = 0x02;
				break;

			case 0x1d:

				screen = currentOverlay;
				scr = 0x02;
				break;

			case 0x1f:

				screen = new TaskScreen( new RankingTask( this ), null );
				break;

			case 0x20:
				
				screen = new TaskScreen( new ProfileTask( this ), null );
				break;
				
			case 0x21:

				screen = new TaskScreen( new ScoreSubmitTask( this ), null );
				break;
				
			case 0x22: {

				initKeyMap( false );
					
				SaveData ru = AppMain.getSaveData();
				
				String cName = ( getString( 0x27 ) + ( ru.getId() == -1 ? getString( 0x2a ) : ru.getPlayerName() ) ).toUpperCase();
				
				TextLabel nameLabel = new TextLabel(
						1,
						cName,
						(Config.screenWidth * 9) / 10 );
				TextLine txt1 = new TextLine(
						1, 0x29 );
				TextLine txt2 = new TextLine(
						1, 0x28 );
				TextLine txt3 = new TextLine(
						1, 0x00 );
				
				ItemGroup hUpd = new ItemGroup(
						instance,
						state,
						getFont( 1 ),
						createCursor(),
						nameLabel,
						txt1,
						txt2,
						txt3,
						false );
				
				hUpd.setMode( (byte) 1 );
				hUpd.setSelectedIndex( 1 );
				hUpd.setMargins( 20, 10 );
				screen = hUpd;
				
				bgm = 0x00000039;
				break;

			}
			
			case 0x26:
				
				screen = game.getStats();
				sfx = 0x00000000;
				break;
			}
			
			if( bgm != -2 )
				showSoftKey( (byte) 0, bgm, delay );
			if( sfx != -2 )
				showSoftKey( (byte) 2, sfx, delay );
			
			resetDisplay( (byte) scr );
			
		} catch( Exception e ) {
			
			exitGame();
		}
		
		if( screen != null ) {
			
			screenManager.setAcceptsInput( scr != 0x02 );
			screenManager.showScreen( screen, overlaying );
			instance.display.setScreen( screenManager );
			
			return state;			
		}

		return -1;
	}

	public static final Node createCursor() {
		if( cursorImage == null )
			cursorImage = new AnimatedSprite("/cursorMenu" );
		
		AnimatedSprite img = new AnimatedSprite( cursorImage );
		img.setAnchorOffset( cursorImage.getWidth() + 3, cursorImage.getHeight() >> 1 );
	
		return img;
	}
	
	public static final void initKeyMap( boolean gameMode ) {
		
		Config.clearKeyMap();
		Hashtable keyMap = Config.keyMap;
		
		int[][] keys = null;
		int limit = 32;
		
		if( gameMode ) {
			keys = new int[][] {
					{ 'q', '1' },
					{ 'Q', '1' },

					{ 'e', '3' },
					{ 'E', '3' },

					{ 'z', '7' },
					{ 'Z', '7' },

					{ 'c', '9' },
					{ 'C', '9' },
					
					{ 'w', 1 },
					{ 'W', 1 },
					
					{ 'a', 2 },
					{ 'A', 2 },
					
					{ 's', 8 },
					{ 'S', 8 },
					
					{ 'd', 5 },
					{ 'D', 5 },
					
					{ 'x', 6 },
					{ 'X', 6 },
					
					{ 'r', '1' },
					{ 'R', '1' },

					{ 'y', '3' },
					{ 'Y', '3' },

					{ 'v', '7' },
					{ 'V', '7' },

					{ 'n', '9' },
					{ 'N', '9' },
					
					{ 't', '2' },
					{ 'T', '2' },
					
					{ 'f', '4' },
					{ 'F', '4' },
					
					{ 'g', '5' },
					{ 'G', '5' },
					
					{ 'h', '6' },
					{ 'H', '6' },
					
					{ 'b', '8' },
					{ 'B', '8' },
					
					{ '\n', 8 },

					{ '\b', 0xff0003 },

					{ 'u', '*' },
					{ 'U', '*' },
					
					{ 'j', '*' },
					{ 'J', '*' },

					{ '#', '*' },
					{ '*', '*' },

					{ 'm', '*' },
					{ 'M', '*' },

					{ 'p', '*' },
					{ 'P', '*' },
					
					{ ' ', '*' },
					{ '$', '*' }
			};
			
		} else {
		
			for( char c = 'A'; c <= 'Z'; ++c ) {
				keyMap.put( new Integer( c ), new Integer( c ) );
				keyMap.put( new Integer( c + 32 ), new Integer( c + 32 ) );
			}
			
			int[] pont = new int[] {
					32, 35, 42, 40, 41, 63, 33,
					58, 59, 95, 45, 39, 34,
					43, 44, 46, 64, 37, 36, 91, 93, 61, 38,
					123, 125,
					231, 199
			};
			
			for( byte p = 0; p < pont.length; ++p )
				keyMap.put( new Integer( pont[ p ] ), new Integer( pont[ p ] ) );
			
		}
		
		if( keys != null )
			for( byte i = 0; i < keys.length; ++i )
				keyMap.put( new Integer( keys[ i ][ 0 ] ), new Integer( keys[ i ][ 1 ] ) );

	}
	
	public static final void resetDisplay( byte method ) {
		
		GameMIDlet midlet = (GameMIDlet) GameMIDlet.instance;
		
		switch( method ) {
		case 0x00:
		case 0x02:
			screenManager.setAcceptsInput( false );
			midlet.display.setScreen( null, false );
			midlet.display.setClearColor( -1 );
			break;
			
		default:

			screenManager.setAcceptsInput( false );
			midlet.display.setScreen( null, false );
			midlet.display.setClearColor( 0 );
			break;
		}
	}

	public static final void showOnSoftKey(
			final byte channel, final Node caption, final boolean visible, final int delay ) {
		
		switch( channel ) {
		case 0x00:
			if( leftSoftKey != null )
				leftSoftKey.show( caption, delay, visible );
			break;
			
		case 0x02:
			if( rightSoftKey != null )
				rightSoftKey.show( caption, delay, visible );
			break;
			
		default:
			break;
		}
	}
	
	public static BackgroundScreen getScreenManager() {
		return screenManager;
	}
	
	public static void release( GameMIDlet midlet ) {
		midlet.releaseGame();
	}
	
	public static  GameScreen setGame( GameMIDlet midlet, GameScreen game ) {
		return midlet.game = game;
	}
	
	public static BorderContainer setOverlay(
			GameMIDlet midlet, BorderContainer overlay ) {
		return midlet.currentOverlay = overlay;
	}
	
	public static byte getLanguage() {
		return language;
	}
	
	public static byte getLanguageId() {
		return language;
	}
	
	public static byte getLanguageIndex() {
		return language;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		throw (T) thrown;
	}
	
}
