/*
 * Builds and drives the main menu: a list of ten localized entries drawn below a header sprite on
 * a black screen. The constructor lays the list out and fills it in the current language, and
 * render paints the background, the sprite and the list. keyPressed turns the list's chosen item
 * id into a screen change through the navigator, and for the two play modes it first sets the
 * shared game data and selection state. Key releases and pauses are passed on to the list so that
 * it does not keep acting on keys that were held.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Screen {

    private ScrollList menu;
    private ScreenListener navigator;
    /**
     * One row per entry, with columns in English, Portuguese and Spanish order, picked by
     * ResourceManager.language (0 to 2). Each row's index becomes the item id that keyPressed
     * switches on.
     */
    private String[][] menuItems = {
        {"CAREER", "CARREIRA", "CARRERA"},
        {"FREE PLAY", "JOGO RÁPIDO", "JUEGO SIMPLE"},
        {"STATUS", "STATUS", "ESTATUS"},
        {"OPTIONS", "OPÇÕES", "OPCIONES"},
        {"ABOUT", "SOBRE", "ACERCA DE"},
        {"CREDITS", "CRÉDITOS", "CREDITOS"},
        {"HELP", "AJUDA", "AYUDA"},
        {"MORE GAMES", "MAIS JOGOS", "MÁS JUEGOS"},
        {"EXIT", "SAIR", "SALIR"},
        {"DOWNLOAD", "BAIXAR", "DESCARGAR"}
    };

    public MainMenuScreen() {
    }

    public MainMenuScreen(ScreenListener screenNavigator) {
        navigator = screenNavigator;
        GameCanvas.setRightLabel(Strings.exitLabels[ResourceManager.language]);
        menu = null;
        // The list starts at y=101, below the header sprite. Its height stops one default-font
        // line plus 2 px above the bottom of the screen, which leaves room for the soft-key label.
        int width = ResourceManager.screenWidth() - 4;
        int top = 101 + GameCanvas.defaultFont.getHeight() + 2;
        int height = ResourceManager.screenHeight() - top;
        Rect listBounds = new Rect(2, 101, width, height);
        menu = new ScrollList(listBounds, 0xFF00FF, 0xFF00FF, ResourceManager.getFont(35), -1);
        for (int i = 0; i < menuItems.length; i++) {
            menu.addTextItem(menuItems[i][ResourceManager.language], i);
        }
    }


    @Override
    public void update() {
    }

    @Override
    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
        // Anchor 17 is TOP|HCENTER, so the header is centred horizontally at the top edge.
        ResourceManager.getSprite(75).drawCurrentFrame(g, ResourceManager.screenWidth() / 2, 0, 17);
        menu.paint(g, 3);
    }

    @Override
    public boolean keyPressed(int key) {
        int selected;
        // Key code 6 opens the quit confirmation before the list sees the key.
        if (key == 6) {
            navigator.showScreen("quitConfirm");
            return true;
        }
        DownloadStatus selection = GameCanvas.selection;
        // handleKey returns the id of the activated item, or -1 when the key only moved the cursor
        // or was ignored.
        if ((selected = menu.handleKey(key)) != -1) {
            SaveData gameData = GameCanvas.gameData;
            switch(selected){
                case 0:
                    gameData.freePlay = false;
                    selection.careerMode = true;
                    // Both play modes reset bytesReceived and choose the mode through careerMode
                    // and freePlay before difficulty selection opens.
                    selection.bytesReceived = 0;
                    navigator.showScreen("gs_DifficultySelect");
                    break;
                case 1:
                    gameData.freePlay = true;
                    selection.careerMode = false;
                    selection.bytesReceived = 0;
                    navigator.showScreen("gs_DifficultySelect");
                    break;
                case 2:
                    navigator.showScreen("gs_Status");
                    break;
                case 3:
                    navigator.showScreen("gs_OptionsMenu");
                    break;
                case 4:
                    navigator.showScreen("gs_About");
                    break;
                case 5:
                    navigator.showScreen("gs_Credits");
                    break;
                case 6:
                    navigator.showScreen("gs_Help");
                    break;
                case 7:
                    try {
                        GameCanvas.midlet.platformRequest("http://m.mobilegames.example/getmoregame/?p=partner");
                        // The MIDlet is closed only when platformRequest returns normally. If the
                        // platform throws ConnectionNotFoundException, the stack trace is printed
                        // and the menu stays open.
                        GameCanvas.midlet.notifyDestroyed();
                    } catch (ConnectionNotFoundException ex) {
                        ConnectionNotFoundException e = ex;
                        ex.printStackTrace();
                    }
                    break;
                case 8:
                    navigator.showScreen("quitConfirm");
                    break;
                case 9:
                    navigator.showScreen("dlDisclaimer");
                    break;

            }
            return true;
        }

        return false;
    }


    @Override
    public boolean keyReleased(int key) {
        menu.getKeyAction(key);
        return true;
    }

    @Override
    public void onPause() {
        if (menu == null) {
            return;
        }
        // Passes codes 0 and 1 to getKeyAction, the same call keyReleased uses, so the list drops
        // any key it was treating as held when the app is paused.
        menu.getKeyAction(0);
        menu.getKeyAction(1);
    }

    @Override
    public void dispose() {
    }
}
