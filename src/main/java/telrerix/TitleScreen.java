/*
 * Runs the title screens as a state machine: state holds one of the ST_ values, handleKey moves
 * between them, and paint draws the current one inside a 128-pixel-wide play area centred on the
 * canvas, blacking out the rest. The main menu is a carousel over txtPages, where selectedIndex
 * skips entries whose txtPagesEnabled flag is false and activate performs the chosen option. The
 * image in logo is shared: enterState(true) and paintTitle load it and paintBackdrop draws it, so
 * the intro or enterState(true) must run before a backdrop screen is painted. Text comes from
 * PMIDlet.textResources records and is drawn through MainCanvas helpers.
 */
package telrerix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TitleScreen
{

// ------ VARIABLES PRIVADAS ---------------------------------------------------------------------------------

	private final PMIDlet app; // referencia a la clase principal 
	/**
	 * Holds one of the ST_ constants. The intro and backstory states accept only key 5; every
	 * other state goes through navigateNext, navigatePrevious and activate.
	 */
	public byte state;	
	
	
// ------------------------------------- variable multipropósito "tick" ---------------------------------

	private int tick = 0;
	
// -------------- variable que indica si el jugador ha confirmado -------------------------------	

	private boolean confirmed = false;
		
// -------------- variable que indica si se ha mostrado el final del texto de mecánica -----------------------------------

	private boolean scrolling = false;		
		
// -------------- variable que indica que la música del juego está pausada (no usado ) ----------------------------------------------------

	private boolean paused = false;		

// -------------- variable que indica que la música del juego está muted ------------------------------	

	private boolean muted = false;	

// ------- mover lineas de texto menu conmutador ------------------------------------------------

	public boolean showHelp = false;
	public boolean showMenu = false;			

// -------- controlar si se ha dibujado por primera vez  ------------------------------------------------		

	public boolean drawn = false;

// -------- controlar estado del conmutador de opciones en pantallas de fade (entran y salen)  ------------------------------------------------		

	public int selectedIndex = 1;
	public boolean fading = false;
	public int pendingKey = 0;
	public int count = 0;
	public int stepCounter = 0;
	public int offsetY = 0;
	public int frameIndex = 0;	
	public int timer = 0; 
	public int repaintCount = 1;

// -------- VARIABLES CRÉDITOS -------------------------------------------------------------------------------

	private byte creditLines[][] = null ;
	
// -------- VARIABLES TRANSICCIÓN TÍTULO / MENU --------------------------------------------------------------

	public boolean visible = true;
	/**
	 * Backdrop image drawn by paintBackdrop; it stays null if loading fails.
	 */
	private Image logo;
	public boolean flashing = false;
	public boolean loaded = false;
	public boolean soundOn = true;
	public boolean[] menuEnabled = new boolean[]{false,false,false,false,false};
			
// -------- VARIABLES SOBRE EL PROCESO DE CARGA Y HOOKS ------------------------------------------------

	private byte txtPages[][] = new byte[8][];	
	/**
	 * Has one more slot than txtPages. Slot 8 keeps its default false, so navigation never lands
	 * on it and never indexes txtPages past its end.
	 */
	public boolean txtPagesEnabled[] = new boolean[9];	
	public int hitCount = 0;
	public int nextState = 0;
	public int levelIndex = 0;
	public int phase = 0;
	/**
	 * Vertical scroll of the credits; activate starts it at 28 and each credits paint raises it by
	 * one.
	 */
	public int scrollOffset = 0;
// -------- VARIABLES USADAS EN EL MÉTODO paint() ---------------------------------------------------------------

	// variables para posicionar el text box
	private final static int topTextY = 80 ;
	private final static int lineSpacing = 15;
	private final static int leftMargin = 3;	
	
	// opciones menu principal
	public final static int OPT_NEW = 1;
	/**
	 * Option values double as indexes into txtPages and txtPagesEnabled.
	 */
	public final static int OPT_MECANICA = 2; 	
	public final static int OPT_CONTROLES = 3;
	public final static int OPT_SOUND = 4;
	public final static int OPT_CREDITOS = 5;
	public final static int OPT_HISTORIA = 6;
	public final static int OPT_SALIR = 7;	
	
// -------- CONSTANTES DE ESTADO ------------------------------------------------------------------------------		

	public final static byte ST_INTRO = 0;	
	public final static byte ST_BACKSTORY = 1;	
	public final static byte ST_MENU = 2;
	public final static byte ST_MECANICA = 3;
	public final static byte ST_SETTINGS = 4;		
	public final static byte ST_CREDITS = 5;	
	public final static byte ST_EXTRA1 = 6;
    public final static byte ST_EXIT = 11;	
	
// ------ CONSTRUCTOR DE LA CLASE ---------------------------------------------------------------------------
	
	public TitleScreen( PMIDlet currApp )
	{
		super();	
		app = currApp;		
		// --------------------------------------------------------------------------------------
		this.txtPages[0] = PMIDlet.textResources.getRecord((short)0);					
		this.txtPagesEnabled[0] = false;
		this.txtPages[1] = PMIDlet.textResources.getRecord((short)1);
		this.txtPagesEnabled[1] = true;			
		this.txtPages[2] = PMIDlet.textResources.getRecord((short)2);	
		this.txtPagesEnabled[2] = true;
		this.txtPages[3] = PMIDlet.textResources.getRecord((short)3);	
		this.txtPagesEnabled[3] = true;
		this.txtPages[4] = PMIDlet.textResources.getRecord((short)4);
		this.txtPagesEnabled[4] = true;	
		this.txtPages[5] = PMIDlet.textResources.getRecord((short)8);	
		this.txtPagesEnabled[5] = true;	
		this.txtPages[6] = PMIDlet.textResources.getRecord((short)40);
		this.txtPagesEnabled[6] = false;			
		this.txtPages[7] = PMIDlet.textResources.getRecord((short)9);	
		this.txtPagesEnabled[7] = true;
		this.selectedIndex = OPT_NEW; 
		
		
	}
	
// ------ METODO PARA INICIAR EL ESTADO DE LA PANTALLA ----------------------------------------------------
		
	public final void enterState( boolean toMenu)
	{						
		// Called by the loader with toMenu false and by restartGame with true; nextState is reset
		// from RecordSettings.storedTime on every entry.
		this.phase = 1;
		this.nextState = RecordSettings.storedTime;		
		if( toMenu == false )
		{						
			this.state = ST_INTRO;	
		}
		else	
		{
			this.state = ST_MENU;		
			this.selectedIndex =  OPT_NEW;		
			try
			{				
				// The intro path leaves logo alone, because paintTitle loads this image itself.
				this.logo = Image.createImage("/telrerix/png/ss.png");				
			} catch (IOException ex){				
				this.logo = null;				
			}						
		}	
	}	
	
// --------  METODO QUE SE LLAMA SI SE PULSA NEXT -----------------------------------------------------------	

	private final void navigateNext() 
	{					
		switch(this.state)
		{
			case ST_MENU:				
				// Steps forward to the next enabled slot, wrapping past the last slot to 0: from 5
				// it skips 6 to reach 7, and from 7 it skips 8 and 0 to reach 1. At least one
				// enabled slot is required for the loop to end.
				do {
					if ( ++this.selectedIndex == this.txtPagesEnabled.length )
					{
						this.selectedIndex = 0;
					}
				}	
				while (!this.txtPagesEnabled[this.selectedIndex]) ;
			break;
			case ST_MECANICA:	
				// scrolling holds the last drawPage result from paint: while it is false, next
				// turns the page; once it is true, next returns to the menu.
				if (!this.scrolling){
					MainCanvas.currentPage++;
				} else {
					this.state = ST_MENU;		
				}
				
			break;
			case ST_EXIT:							
				this.app.quit();	
				
			break;
		}		
	}
	
	// --------  METODO QUE SE LLAMA SI SE PULSA BACK -----------------------------------------------------------	

	private final void navigatePrevious() 
	{					
		switch( this.state )
		{
			case ST_MENU:
			{		
				// The same walk run backwards: from 1 it passes 0 and 8 to land on 7.
				do {
					if ( --this.selectedIndex < 0 )
					{
						this.selectedIndex =  this.txtPagesEnabled.length - 1 ;
					}
				}	
				while (!this.txtPagesEnabled[this.selectedIndex]) ;
			}
			break;
			case ST_MECANICA:	
				// Going back one page clears scrolling so the next press can page forward again;
				// at page 0 it returns to the menu and restarts music 0.
				this.scrolling = false;
				if (MainCanvas.currentPage > 0){
					MainCanvas.currentPage--;
				} else {
					MainCanvas.currentPage = 0;
					this.state = ST_MENU;
					SoundManager.playMusic((byte)0);
				}
				
			break;
			case ST_SETTINGS:
				this.state = ST_MENU;						
				SoundManager.playMusic((byte)0);
			break;
			case ST_CREDITS:
				SoundManager.playMusic((byte)0);
				// The credits list is dropped so that activate rebuilds it on the next visit.
				this.creditLines = null ; 
				this.state = ST_MENU;			
			break;
			case ST_EXTRA1:				
				SoundManager.playMusic((byte)0);
				// Clears the PMIDlet flag that makes restartGame reopen this screen.
				this.app.skipIntro = false;	
				this.state = ST_MENU;	
			break;
			case ST_EXIT:
				this.state = ST_MENU;	
				SoundManager.playMusic((byte)0);				
			break;
		}
	}
		
// --------  Metodo para controlar la entrada según estado ---------------------------------------	

	public final void handleKey(int key)
	{
		switch(this.state)
		{
			
			case ST_INTRO:
				// Intro and backstory react only to key 5; any other key is ignored here but still
				// causes a repaint.
				if( Canvas.KEY_NUM5 ==  key )					
				{					
					this.state = ST_BACKSTORY;
				}				
				break;	
			case ST_BACKSTORY:
				if( Canvas.KEY_NUM5 ==  key )					
				{					
					this.state = ST_MENU;
					this.selectedIndex = OPT_NEW;
					// Leaving the backstory resumes the clock at a 50 ms interval and starts
					// music 0.
					this.app.gameCanvas.clock.paused=false;
					this.app.gameCanvas.clock.intervalMs=50;								
					SoundManager.playMusic( (byte)0 );
				
				}				
				break;						
			default:
			// The raw codes -6, -7 and 8 are checked first. Only when none matches are the
			// game-action tests below tried, and those three tests are independent, so one key can
			// both move and activate if it matches several.
			if ( key == -6 )
			{			
				this.navigatePrevious();		
			}
			else if ( key == -7 )
			{						
				this.navigateNext();						
			}
			else if ( key == 8 )
			{
				this.activate();
			}
			else
			{
				if ( // 	
						Canvas.RIGHT == app.gameCanvas.gameAction ( key ) 
					||  key == Canvas.KEY_NUM6 
				)
				{
					this.navigateNext();
				}
				
				if ( // 	
						Canvas.LEFT == app.gameCanvas.gameAction ( key ) 
					||  key == Canvas.KEY_NUM4 
				)
				{
					this.navigatePrevious();
				}				
						
				if (// 						
						Canvas.KEY_NUM5 ==  key 
					|| // 
						Canvas.FIRE == app.gameCanvas.gameAction ( key ) 
				)
				{
					this.activate();
				}
			}
		}
		// Every key repaints the game canvas, even when nothing changed.
		this.app.gameCanvas.repaint();		
	}
	
// ------ METODO PARA PINTAR EN EL CANVAS SEGUN EL ESTADO----------------------------------------------------
	
	public final void paint( Graphics g )
	{
		int topY = topTextY;
		final int screenSize = PMIDlet.screenSize;
		final int pageBottomOffset = -(screenSize>>2);
		// obtener geometría de la pantalla contenedora 
		final int kWorld_X = (app.gameCanvas.getWidth() - 128) >> 1;		
		final int kWorld_Y = (app.gameCanvas.getHeight() - screenSize) >> 1;
		final int kWorld_Right = kWorld_X + 128;
		final int kWorld_Bottom = kWorld_Y + screenSize;

		g.setClip( 0, 0, 250, 250 );
		
		// dibujar la pantalla en su totalidad (hcemos un mapping de coordenadas) -----
		g.translate( kWorld_X, kWorld_Y );
		
		g.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) );
		// Set after the translate, so this clip is in play-area coordinates and limits all screen
		// drawing to 128×screenSize.
		g.setClip( 0, 0, 128, screenSize );
				
		// pintar fondo de pantalla
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, 128, screenSize);		
		// colo del juego (borde)		
		g.setColor( 0xFFFFFF );
		
		// dibuja aqui (hz. referencia local)
		MainCanvas.animating = false;
		MainCanvas.animating = true;
		// Every state except the intro draws clouds under its content.
		if (this.state != ST_INTRO)
		{
			this.app.gameCanvas.drawClouds( g );
		}
		switch (this.state)
		{			
			case ST_INTRO:
				// pintar presentacion plataformas
				paintTitle ( g ); 
			break;	
			
			case ST_BACKSTORY:			
						paintBackdrop( g );
						
						// The backstory menu is drawn only on frames where MainCanvas.frameFlip is
						// false.
						if (!MainCanvas.frameFlip){
							MainCanvas.drawMenu(g,true);	
						}	
			break;	
			case ST_MENU:
				{
					// pintar opciones menú principal
					paintBackdrop( g );
					MainCanvas.animating = true;
						byte[] empty = new byte[0];					
						byte[] label;
						// The sound option shows record 4 or 5 according to the current music
						// setting, instead of its stored page.
						if (this.selectedIndex == OPT_SOUND){
							label =  (RecordSettings.musicEnabled?PMIDlet.textResources.getRecord((short)4):PMIDlet.textResources.getRecord((short)5));														
						} else {
							label = this.txtPages[this.selectedIndex];
						}
					byte[] labelText = MainCanvas.joinLines(label,empty,true);
					// The label is centred a quarter of screenSize above the bottom: at y 120 when
					// screenSize is 160.
					MainCanvas.drawText( 
						g, labelText,																			
						128>>1,
						screenSize + pageBottomOffset,
						(byte)17,true,false 
					);
					
				}		
			break;
			// The drawPage result becomes scrolling, which decides what navigateNext does; records
			// 16 and 17 are the labels in the bottom left and right corners.
			case ST_MECANICA:	
					// texto inicial						
					this.scrolling = MainCanvas.drawPage(
							g,
							PMIDlet.textResources.records[46] ,																			
							((screenSize - 128) >> 1) + lineSpacing,						
							6,
							28,								
							17,									
							(byte)16,							
							true
						);				
						
					// 
					MainCanvas.drawText( 
						g, 																					
						PMIDlet.textResources.getRecord((short)16),																		
						leftMargin,
						screenSize - 3,
						(byte)2,false,false 
					);	
					
					MainCanvas.drawText( 
						g, 																					
						PMIDlet.textResources.getRecord((short)17),																		
						128 - leftMargin,
						screenSize - 3,
						(byte)34,false,false 
					);
				break;
			case ST_SETTINGS:		

					byte [] glyph = new byte [1];

					int labelOffset = -4;
					int columnX = 86;
					// Shift binds more loosely than minus, so this is ((screenSize-128)>>1)+8,
					// which is 24 for screenSize 160. Six rows follow, each 18 pixels lower, with
					// a record label ending at x 82 and a one-byte glyph at x 90.
					int txtPosY = (screenSize - 128 >>1) + 8;		

					MainCanvas.drawText(
						g, PMIDlet.textResources.getRecord((short)18),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);
					// glyph is reused: each row overwrites its single byte before drawing it.
					glyph[0] = 2;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																					
						txtPosY,
						(byte)0,true,false
					);
					txtPosY +=lineSpacing+3;									
						
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)21),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);
					glyph[0] = 6;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																								
						txtPosY,
						(byte)0,true,false
					);
					txtPosY +=lineSpacing+3;
						
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)20),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);		
					glyph[0] = 4;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																								
						txtPosY,
						(byte)0,true,false
					);
					txtPosY +=lineSpacing+3;
					
					
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)50),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);	
					glyph[0] = 5;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																								
						txtPosY,
						(byte)0,true,false
					);			
					txtPosY +=lineSpacing+3;
					

					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)48),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);						
					glyph[0] = 8;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																							
						txtPosY,
						(byte)0,true,false
					);				
					txtPosY +=lineSpacing+3;		
					
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)49),																			
						columnX + labelOffset,																									
						txtPosY,
						(byte)32,false,false
					);					
					glyph[0] = 0;
					MainCanvas.drawText(
						g, glyph,																			
						columnX - labelOffset,																								
						txtPosY,
						(byte)0,true,false
					);
					// botón back						
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)16),																			
						leftMargin,
						screenSize - 3,
						(byte)2,false,false
					);			
					
				break;	
			case ST_CREDITS:	

					int leading = lineSpacing;
					// creditLines must be built before state becomes ST_CREDITS, as activate does.
					int n = creditLines.length;
					// usar el mismo y de siempre para dibujar los strings 

					for ( int i = 0 ; i < n ; i++ )
					{																								
						if( (128 + (leading * i) - scrollOffset - 7 > 0 ) && (screenSize + (leading * i) - scrollOffset < screenSize - 14 )  )
						{
							MainCanvas.drawText( 
								g, creditLines[i],																		
								128>>1,																
								screenSize + (leading * i) - scrollOffset,																	
								(byte)16,false, false																		
								);
						}
					}
					// botón 'back' / 'cancel'
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)16),																			
						leftMargin,
						screenSize - 3,
						(byte)2,false,false
					);					
					// controlar el offset de dibujado
					scrollOffset = scrollOffset + 1;
				break;				
				// The exit prompt is record 13, with back label 15 and next label 14; pressing
				// next then quits through navigateNext.
				case ST_EXIT:	
					// pantalla salir ................
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)13),																			
						128>>1,																							
						(screenSize >> 1),
						(byte)17,true,false
					);
											
					// botón 'back'
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)15),
						leftMargin,
						screenSize - 3,
						(byte)2,
						false,false
					);
					// botón 'next'
					MainCanvas.drawText( 
						g, PMIDlet.textResources.getRecord((short)14),																			
						128 - leftMargin ,
						screenSize - 3,
						(byte)34,
						false,false
					);
				break;
		}	
		// colo del juego (borde)
		g.setColor( 0x000000 );		
		
		// ...... fin de mapping ......
		g.translate( -kWorld_X, -kWorld_Y );
		// Back in canvas coordinates, four black bars cover everything outside the play area, up
		// to 250 pixels.
		g.setClip( 0, 0, 250, 250 );
		g.fillRect( 0, 0, 250, kWorld_Y );		// top side
		g.fillRect( 0, kWorld_Bottom, 250, 250 );	// bottom side		
		g.fillRect( 0, 0, kWorld_X, 250 );		// left side
		g.fillRect( kWorld_Right, 0, 250, 250 );	// right side
			
	}	
	
// --------  Metodo para ejecutar la acción seleccionada -----------------------------------------	

	private final void activate() 
	{					
		// Only the main menu acts on a selection; in every other state the activate keys do
		// nothing.
		if (
			this.state == ST_MENU
		)
		{	
			switch( this.selectedIndex)
			{
				case OPT_NEW: 					   										
					// startGame hands over to gameplay and drops this TitleScreen from PMIDlet.
					app.startGame();	
				break;
				case OPT_MECANICA:
					this.state = ST_MECANICA;	
					MainCanvas.currentPage = 0;
					this.scrolling = false;			
				break;
				case OPT_CONTROLES:
					this.state = ST_SETTINGS;
				break;				
				case OPT_SOUND:
					// Writes the negation of the current flag; musicEnabled is then read again to
					// choose between music 0 and 100.
					RecordSettings.writeFlag(RecordSettings.musicFlagId,!RecordSettings.musicEnabled);
					
						if (RecordSettings.musicEnabled){
							SoundManager.playMusic((byte)0);	
						} else {
							SoundManager.playMusic((byte)100);
						}
					
				break;
				case OPT_CREDITOS:
						// Credits and history switch to music 1; leaving them through
						// navigatePrevious restores music 0.
						SoundManager.playMusic((byte)1);				
						// Builds 19 lines. blankLine is shared by lines 1, 6, 9 and 16, and record 24
						// appears at both 2 and 14.
						this.creditLines = new byte[19][];
						byte[] blankLine = { 100 };	
						this.creditLines[0] = PMIDlet.textResources.getRecord((short)41);																	
						this.creditLines[1] = blankLine;																	
						this.creditLines[2] = PMIDlet.textResources.getRecord((short)24);																			
						this.creditLines[3] = PMIDlet.textResources.getRecord((short)25);																					
						this.creditLines[4] = PMIDlet.textResources.getRecord((short)26);																					
						this.creditLines[5] = PMIDlet.textResources.getRecord((short)27);																					
						this.creditLines[6] = blankLine;																				
						this.creditLines[7] = PMIDlet.textResources.getRecord((short)28);																					
						this.creditLines[8] = PMIDlet.textResources.getRecord((short)29);																					
						this.creditLines[9] = blankLine;																																	
						this.creditLines[10] = PMIDlet.textResources.getRecord((short)30);																					
						this.creditLines[11] = PMIDlet.textResources.getRecord((short)31);																					
						this.creditLines[12] = PMIDlet.textResources.getRecord((short)32);																					
						this.creditLines[13] = PMIDlet.textResources.getRecord((short)33);																					
						this.creditLines[14] = PMIDlet.textResources.getRecord((short)24);																					
						this.creditLines[15] = PMIDlet.textResources.getRecord((short)34);
						this.creditLines[16] = blankLine;																				
						this.creditLines[17] = PMIDlet.textResources.getRecord((short)35);
						this.creditLines[18] = PMIDlet.textResources.getRecord((short)47);
						
						this.state = ST_CREDITS;							
						// A starting offset of 28 puts the first credit line at screenSize - 28.
						this.scrollOffset = 28 ;
					break;																
				case OPT_HISTORIA:
					this.state = ST_EXTRA1;
					SoundManager.playMusic( (byte)1 );
				break;
				case OPT_SALIR:
					this.state = ST_EXIT;
				break;
			}
		}			
	}
	
	// --------- Metodo para pintar la movidilla ------ 
	
	private final void paintTitle( Graphics g )
	{

		g.setColor( 0 );
		// Starts at -getTranslateY() so the black fill begins at the canvas top, above the play
		// area.
		g.fillRect(0, -g.getTranslateY(), 148, PMIDlet.screenSize+20);
		
		try
		{
			// Draws ps.png centred in the play area; both image loads here repeat on every intro
			// paint.
			logo = Image.createImage("/telrerix/png/ps.png");  
		} catch (IOException ex){
			logo = null;
		}
		g.drawImage(logo,64,
						 (PMIDlet.screenSize>>1),Graphics.HCENTER|Graphics.VCENTER); 
		
		try
		{
			// Replaces logo with ss.png, so the backdrop screens draw this image once the intro is
			// left.
			logo = Image.createImage("/telrerix/png/ss.png");  
		} catch (IOException ex){
			logo = null;
		}
	}
	
	private final void paintBackdrop( Graphics g ){
		// Centred at (64, screenSize/2), the middle of the 128-wide play area.
		g.drawImage(logo,64,
						 (PMIDlet.screenSize>>1),Graphics.HCENTER|Graphics.VCENTER); 
	}	
}
