/*
 * Hosts one child screen at a time, chosen by a string identifier, and acts as the ScreenListener
 * for the screens it creates. Each frame it paints a background, then the child, and it forwards
 * update and key events to that child. Identifiers it does not host itself are handed on to the
 * outer listener. The name of the previously shown identifier is remembered and passed to
 * help-style screens as their back target. goBack decides whether to return through the outer
 * listener or to the main menu.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 
 * Provides generic switching between main game and help screens
 *
 */
public final class ScreenController implements Screen, ScreenListener {

	/**
	 * currentScreenName is set before showScreen so that the first screen receives prevScreen as
	 * its back target.
	 */
	public ScreenController(ScreenListener backTarget, String identifier, String prevScreen) {
		listener = backTarget;
		currentScreenName = prevScreen;
		showScreen(identifier);
	}
	
	/**
	 * The background and centred sprite are drawn every frame before the child, which paints over
	 * them. After a forwarded identifier no child is hosted, so only the background shows.
	 */
	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
		
		ResourceManager.getSprite(136).drawCurrentFrame(g, 
				ResourceManager.screenWidth() / 2, 
				ResourceManager.screenHeight() / 2, 3);
		if (currentScreen != null)
			currentScreen.render(g);
	}
	
	public final void update() {
		if (currentScreen != null)
			currentScreen.update();
	}
	
	/**
	 * Without a hosted screen, the key counts as not handled.
	 */
	public final boolean keyPressed(int k) {
		return currentScreen != null && currentScreen.keyPressed(k);
	}
	
	public final boolean keyReleased(int k) {
		return currentScreen != null && currentScreen.keyReleased(k);
	}
	
	public final void onPause() {
		currentScreen.onPause();
	}
	
	/**
	 * Soft-key labels are cleared so the new screen starts with none until it sets its own.
	 */
	public final void showScreen(String screen) {
		GameCanvas.setLeftLabel("");
		GameCanvas.setRightLabel("");
		
		if (currentScreen != null) {
			currentScreen = null;
		}
		
		SaveData2 data2 = GameCanvas.saveState;
		SaveData main = GameCanvas.gameData;
		// The identifier shown before this call becomes the back target for help-style screens.
		// Because currentScreenName is static, it carries over between ScreenController instances.
		String backTarget = currentScreenName;
		currentScreenName = screen;
		
				
		// An identifier matched by none of the branches below, including the empty string, leaves
		// no child screen, though its name is still recorded.
		if (screen.equals("gs_powerupSelect")) {
			
			currentScreen = new SongSelectScreen(this, data2.unlockedMembers);
		} else if (screen.equals("gs_mainGame")) {

			// Game and menu identifiers go to the outer listener, so this controller keeps no
			// child screen for them.
			listener.showScreen("gs_mainGame");

		} else if (screen.equals("gs_mainGameMP")) {

			listener.showScreen("gs_mainGameMP");

		} else if (screen.equals("gs_mainMenu")) {

			listener.showScreen("gs_mainMenu");

		} else if (screen.equals("gs_Help")) {

			HelpScreen helpScreen;

			// Languages 1 and 2 select their own help resources; every other value, including 0,
			// uses the default resource.
			switch (ResourceManager.language) {
			case 1:
				helpScreen = new HelpScreen(this, 120, backTarget, backTarget);
				break;
			case 2:
				helpScreen = new HelpScreen(this, 129, backTarget, backTarget);
				break;

			case 0:
			default:
				helpScreen = new HelpScreen(this, 111, backTarget, backTarget);
				break;
			}

			helpScreen.paged = true;

			currentScreen = helpScreen;
		} else if (screen.equals("gs_About")) {

			int val = 116;

			switch (ResourceManager.language) {
			case 1:
				val = 125;

				break;
			case 2:
				val = 134;
				break;

			case 0:
			default:
				val = 116;
				break;
			}

			currentScreen = new HelpScreen(this, val, backTarget, backTarget);
		} else if (screen.equals("gs_Credits")) {
			int val = 117;

			switch (ResourceManager.language) {
			case 1:
				val = 126;

				break;
			case 2:
				val = 135;
				break;

			case 0:
			default:
				val = 117;
				break;
			}
			currentScreen = new HelpScreen(this, val, backTarget, backTarget);
		} else if (screen.equals("gs_OptionsMenu")) {
			currentScreen = new OptionsMenu(this);
		}
		else if (screen.equals("dlDisclaimer")) {
			// The message arrays are indexed directly by language, so only values 0 to 2 are valid
			// here, unlike the switches above, which fall back to a default.
			currentScreen = new HelpScreen(this,
					downloadDisclaimers[ResourceManager.language],
					backTarget, "gs_Catalogue");
		} else if (screen.equals("netDisclaimer")) {
			// The second target depends on whether the saved band name is longer than one
			// character.
			if (data2.bandName.length() > 1) {
				currentScreen = new HelpScreen(this, networkDisclaimers[ResourceManager.language], "gs_mainMenu", "gs_multiplayerMenu");
			} else {
				currentScreen = new HelpScreen(this, networkDisclaimers[ResourceManager.language], "gs_mainMenu", "registerAcctMsg");
			}
		} else if (screen.equals("quitConfirm")) {
			// The screen is marked dismissable so that goBack hands control to the outer listener
			// instead of opening the main menu.
			currentScreen = new HelpScreen(this,
					quitPrompts[ResourceManager.language], backTarget, "quit");
			((HelpScreen) currentScreen).dismissable = true;
		} else if (screen.equals("gs_DifficultySelect")) {
			currentScreen = new BrowseScreen(this);
		} else if (screen.equals("gs_SongSelect")) {
			currentScreen = new BandStatsScreen(this);
		} else if (screen.equals("gs_resultsScreen")) {
			currentScreen = new ResultsScreen(this, main);
		} else if (screen.equals("gs_Status")) {
			currentScreen = new SettingsScreen(this);
		} else if (screen.equals("gs_Catalogue")) {
			currentScreen = new DownloadScreen(data2.lastTour, this);
		} else if (screen.equals("")) {

		}

	}
	
	/**
	 * A dismissable help screen or the download screen returns through the outer listener's
	 * goBack. Every other case, including no hosted screen, shows the main menu.
	 */
	public final void goBack() {
		if (currentScreen instanceof HelpScreen) {
			if (((HelpScreen) currentScreen).dismissable) {
				listener.goBack();
				return;
			}
		}
		else if (currentScreen instanceof DownloadScreen) {
			
			listener.goBack();
			return;
		}
		listener.showScreen("gs_mainMenu");
	}

	public final void dispose() {}
	
	private Screen currentScreen = null;
	private ScreenListener listener = null;
	
	private static String currentScreenName = "";
	
	/**
	 * Each message array holds English, Portuguese and Spanish entries in language-index order,
	 * with the OK label joined in when the class is initialised.
	 */
	private static final String[] networkDisclaimers = 
	{
		"Warning, service charges may apply.\n\n" +
		"You will not be able to restart a multi-player match once it has started.  " +
		"Pausing a multi-player match will force you to forfeit your current match and return to the multiplayer menu.\n\n" +
		" Touch teh screen or press " + Strings.okLabel + " to continue.",
		
		"Atenção, taxas de serviço podem ser aplicadas.\n\n" +
		"Você não será capaz de reiniciar um jogo multi-jogador após iniciado. " +
		"Parando um jogo multi-jogador irá forçá-lo a perder o seu jogo atual e voltar ao menu multiplayer.\n\n" +
		" Toque a tela ou pressione " + Strings.okLabel + " para continuar.",
		
		"Advertencia, cargos por servicio pueden aplicar.\n\n" +
		"No podrá reiniciar un partido de varios jugadores una vez que ha comenzado. " +
		"Pausa de un partido de varios jugadores le obligará a renunciar a tu pareja actual y volver al menú multijugador.\n\n" +
		" Toque la pantalla o presione " + Strings.okLabel + " para continuar."
	};
	
	private static final String[] noAccountMsgs =
		{
			"This phone is not associated with an account. On the next screen you can register a new account or login to a pre-existing one. Tap screen or press OK to continue",
			"Este telefone não está associado a uma conta. Na próxima tela, você pode registrar uma nova conta ou entrar em uma pré-existente. Toque de tela ou pressione OK para continuar",
			"Este teléfono no está asociado a una cuenta. En la siguiente pantalla se puede registrar una nueva cuenta o entrer en una pre-existente. Toque la pantalla o presione OK para continuar"
		};
	private static final String[] downloadDisclaimers = 
		{
			"Warning, service charges may apply. Tap the screen or press " + Strings.okLabel + " to continue or Right Softkey to cancel.",
			"Atenção, taxas de serviço podem ser aplicadas. Toque a tela ou pressione " + Strings.okLabel + " para continuar ou tecla de atalho direita para cancelar.",
			"Advertencia, cargos por servicio pueden aplicarse. Toque la pantalla o presione " + Strings.okLabel + " para continuar o tecla de función derecha para cancelar."
		};
	
	private static final String[] quitPrompts = 
	{
		"Touch the screen or press " + Strings.okLabel + " to quit the game.", /// en
		"Toque a tela ou pressione " + Strings.okLabel +" para sair do jogo.", /// pt
		"Toque la pantalla o presione " + Strings.okLabel + " para salir del juego." /// sp
	};
	
	private static final String[] noNetMsg =
		{
			"You have lost connection to the network. Touch the screen or press " + Strings.okLabel + " or Right Softkey to continue.",
			"Você perdeu a conexão com a rede. Toque a tela ou pressione " + Strings.okLabel + " ou a tecla de atalho direita para continuar.",
			"Ha perdido la conexión a la red. Toque la pantalla o presione " + Strings.okLabel + " o la tecla de función derecha para continuar."
		};
}
