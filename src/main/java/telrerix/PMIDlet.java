package telrerix;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* ------------------------------------------------------------------------------------------------------- */
/* ------------- telrerix ------------------------------------------------------------------*/
/* ------------------------------------------------------------------------------------------------------- */
/* ------------------------------------------------------------------------------------------------------- */
/* --------  clase telrerix  [ extends MIDlet ]   ---------------------------------------------------  */
/* ------------------------------------------------------------------------------------------------------- */
public class PMIDlet extends MIDlet
{
	
//	crear el canvas del juego ---------------------------------------------------
	
	public final MainCanvas gameCanvas = new MainCanvas( this );
	
// ------- MENU RECORDSTORE  ----------------------------------------------------------------------	
	private RecordSettings settingsMenu;		
// ------- gestor de sonidos   ------
	public static SoundManager soundPlayer;
	
//  ------ canvas "Splash" de carga  ----------------------------------------------------
	
	private SplashCanvas splashView = new SplashCanvas(this);
	
// -------- DATAFILE  ----------------------------------------------------------------
	
	public static final DataFile textResources = new DataFile("tx",false);	

// ------- menu principal  ------ 
	public TitleScreen titleScreen;	
	
//    ------- lógica del juego ------- 
	public GameScreen gameLogic = null;
	public static Random random = new Random();
	
// ------  variables carga menus ----------------------------------------------------------------
	
	private final static String menusFiles[] = {"main", "about"}; // array con el nombre de los menus del juego
	
// ------  variables carga de sonidos  --------------------------------------------------------------
	
	private final static String  soundFiles[] = {"pulsar","patada", "disfraz", "cambio"};
	private final static boolean onceSound[] = {true, true, true , true, true}; 	
	
//  -------	tamaño en pantalla del area donde cabe el juego -------------------------------------------		
	
	public static int screenSize = 160;
	
	public PMIDlet()
	{											
	}
	
// --------  Llamada a cargar pantalla splash / carga y presentacion ---------------------------------------
	
	public final void startApp() 
	{																		
		Display.getDisplay(this).setCurrent(this.splashView);			
	}
// --------  Tareas de carga y presentacion ---------------------------------------------------------------
	
	public boolean skipIntro = false;
	/**
	 * Counts completed loading steps; each call to advanceLoadStep runs one step, so the splash
	 * can repaint between steps.
	 */
	public int loadStep = 0;	
	
	/**
	 * Runs the next loading step, 0 to 5. Step 4 uses the titleScreen built in step 2, so the
	 * order must hold. Calls after step 5 only raise loadStep.
	 */
	public final void advanceLoadStep() {		
				
		switch (loadStep) {						
			case 0:
				// --------- Cargar menu de RecordStorage --------------------------------------- 					
					  this.settingsMenu = new RecordSettings();					
				break;				
			case 1:
				// ---------- Cargar sounds -------------------------------------------
					soundPlayer = new SoundManager(menusFiles,soundFiles,onceSound,"/telrerix/snd/");
				break;	
			case 2:
				// ------------Cargar menu principal -----------------------------------------	
					this.titleScreen = new TitleScreen( this );	
				break;			
			case 3:			
				// ------- lógica del juego ------- 
					this.gameLogic = new GameScreen( this );			
				break;
			case 4:					
					// transicion para la presentación 
					this.titleScreen.enterState(false);					
				break;								
				case 5:
				// --------- Cargar el canvas (presentación) del juego ---------------------------------													
					Display.getDisplay(this).setCurrent(this.gameCanvas);
					// Step 5 makes the game canvas current and then drops splashView. Once it is
					// null, the repaint below no longer runs.
					this.gameCanvas.state = 0;
					// ya no necesito la imagen de 'splash'.. 
					splashView = null;
				break;			
		}	
		
						
		loadStep++;		
		if (splashView != null) splashView.repaint();
		
	};
	
	
	// --------   Metodo abstracto definido en clase padre MIDLET ( [SUSPENDED] ) ------------------- 
	
	public final void pauseApp() {};
	
	// -------- Terminar la aplicación --------------------------------------------------------------------	

	public final void destroyApp(boolean incondicional) 
	{					
		// Music id 100 is the same id the sound toggle plays when music is switched off.
		SoundManager.playMusic( (byte)100 );
		// The clock stops repainting once the MIDlet is gone.
		gameCanvas.clock.running = false;
		notifyDestroyed();
	}
	
	public final void quit() 
	{											
		destroyApp(true);
	}
	
// --------  Metodo para reiniciar restaurar el estado del jugo -------------------------------------	

	public final void restartGame() 
	{					
		// Clears the static game state before a new TitleScreen is built, so the menu never sees a
		// half-finished level.
		GameScreen.sceneTime = 0;
		GameScreen.subState = 0;
		this.gameLogic.entities = null;
		this.gameLogic.stage = null;		
		GameScreen.selectedItem = 0;
		this.titleScreen = new TitleScreen( this );	
		this.titleScreen.enterState( true );
		this.titleScreen.selectedIndex = TitleScreen.OPT_NEW;
		this.titleScreen.state = this.titleScreen.ST_MENU;
		// With skipIntro set, the rebuilt screen opens straight in ST_EXTRA1 instead of the menu.
		if (skipIntro) {
			this.titleScreen.state = TitleScreen.ST_EXTRA1;
			this.titleScreen.nextState = RecordSettings.storedTime;			
		}
		this.gameCanvas.state = 0;
		this.gameCanvas.repaint();
	}
	
	/**
	 * Hands control to the game and sets titleScreen to null. Nothing may use titleScreen again
	 * until restartGame builds a new one.
	 */
	public final void startGame() 
	{
		this.gameCanvas.state = 1;
		this.gameLogic.resetStep();
		this.gameLogic.state = 9; 
		skipIntro = false;		
		this.titleScreen = null;
		MainCanvas.animating = false;
	}
	
}
