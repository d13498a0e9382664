/*
 * Shows the options screen inside a titled panel, with three entries: a silence toggle with ON and
 * OFF choices, a language entry and a back entry. The constructor sizes the panel from the
 * viewport and the frame sprites, then fills the list in the current language. keyPressed applies
 * the chosen action to the shared record data and the sound state, and saves the record. A
 * language change cycles the language and rebuilds the panel and list from scratch, because every
 * label is read from the language-indexed arrays only when the panel is built.
 */
import javax.microedition.lcdui.Graphics;

final class OptionsMenu implements Screen {


    private ScrollList menu;
    private boolean soundOn;
    private ScreenListener screenNavigator;
    private TitledPanel title;
    /**
     * Each label array holds English, Portuguese and Spanish in that order, indexed by
     * ResourceManager.language.
     */
    private String titleLabels[] = {"Options", "Opções", "Opciones"};
    private String silenceLabels[] = {"SILENCE", "SILÊNCIO", "SILENCIO"};
    private String onLabels[] = {"ON", "LIGADO", "ENCENDIDO"};
    private String offLabels[] = {"OFF", "DESLIG.", "APAGADO"};
    private String languageLabels[] = {"ENGLISH", "PORTUGUÊS", "ESPAÑOL"};

    public OptionsMenu(ScreenListener screenNavigator) {
        this.screenNavigator = screenNavigator;
        GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
        title = new TitledPanel(titleLabels[ResourceManager.language]);
        soundOn = false;
        menu = null;

        Rect bounds = new Rect(ResourceManager.getViewport());
        int h = ResourceManager.screenHeight() / 4;
        // The height is reduced by a quarter of the screen height, capped at 20 px; if less than
        // 80 px would remain, the full screen height is used instead. For a 176x208 full-screen
        // viewport, 208/4=52 is capped to 20, giving 188; 176/5=35 is capped to 20, giving a width
        // of 156, which the next lines centre with x+=10 and y+=10.
        int h1 = (h > 20) ? 20 : h;
        bounds.height -= h1;
        if (bounds.height < 80) {
            bounds.height = ResourceManager.screenHeight();
        }
        int w = ResourceManager.screenWidth() / 5;
        int w1 = (w > 20) ? 20 : w;
        bounds.width -= w1;
        if (bounds.width < 100) {
            bounds.width = ResourceManager.screenWidth();
        }
        bounds.x += (ResourceManager.screenWidth() - bounds.width) / 2;
        bounds.y += (ResourceManager.screenHeight() - bounds.height) / 2;

        int spriteLeftWidth = ResourceManager.getSprite(108).getFrameWidth();
        int spriteLeftHeight = ResourceManager.getSprite(108).getImageHeight();
        // Sprite 108 is the side frame, so the list is inset by its width on both sides. The top
        // is pushed down by sprite 108's height plus sprite 107's height, and the height loses
        // both of those plus a second sprite 108 height for the bottom.
        bounds.x += spriteLeftWidth;
        bounds.width -= spriteLeftWidth << 1;
        bounds.y += spriteLeftHeight + ResourceManager.getSprite(107).getImageHeight();
        bounds.height -= (spriteLeftHeight << 1) + ResourceManager.getSprite(107).getImageHeight();

        int listWidth = bounds.width;
        menu = new ScrollList(bounds, title);
        BitmapFont font = ResourceManager.getFont(39);

        ListMenu silenceOption = new ListMenu(silenceLabels[ResourceManager.language], -1, listWidth, font);
        // Item ids 1 and 2 are ON and OFF for "silence". Choosing ON (id 1) turns sound off, and
        // choosing OFF (id 2) turns it on.
        silenceOption.addItem(onLabels[ResourceManager.language], 1);
        silenceOption.addItem(offLabels[ResourceManager.language], 2);
        // When sound is on, index 1 (the OFF entry) is preselected, so the toggle shows silence as
        // off.
        silenceOption.setSelectedIndex(GameCanvas.recordData.soundOn ? 1 : 0);
        menu.addItem(silenceOption);

        menu.addItem(new ListMenu(languageLabels[ResourceManager.language], 10, listWidth, font));
        menu.addItem(new ListMenu(Strings.backLabels[ResourceManager.language], 11, listWidth, font));
    }

    @Override
    public void update() {
    }

    @Override
    public void render(Graphics g) {
        menu.paint(g, 3);
    }

    @Override
    public boolean keyPressed(int key) {
        int action;
        if (key == 6) {
            screenNavigator.showScreen("gs_mainMenu");
            return true;
        }
        if ((action = menu.handleKey(key)) != -1) {
            switch (action) {
                case 1:
                    GameCanvas.recordData.soundOn = false;
                    ResourceManager.setSoundEnabled(false);
                    try {
                        // Sound settings are saved as record 1. Any failure while saving is
                        // swallowed, so the setting still applies in memory for this session.
                        IntroScreen.saveRecord(1, GameCanvas.recordData.toBytes());
                    } catch (Throwable ignored) {
                    }
                    break;
                case 2:
                    GameCanvas.recordData.soundOn = true;
                    ResourceManager.setSoundEnabled(true);
                    try {
                        IntroScreen.saveRecord(1, GameCanvas.recordData.toBytes());
                    } catch (Throwable ignored) {
                    }
                    break;
                case 10:
                    // Cycles the language 0→1→2→0 and copies the result into the record data
                    // before saving.
                    if (++ResourceManager.language > 2) {
                        ResourceManager.language = 0;
                    }
                    GameCanvas.recordData.language = ResourceManager.language;
                    try {
                        IntroScreen.saveRecord(1, GameCanvas.recordData.toBytes());
                    } catch (Throwable ignored) {
                    }
                    // This rebuild repeats the constructor's layout and list building so that the
                    // title and every entry appear in the new language.
                    title = new TitledPanel(titleLabels[ResourceManager.language]);
                    menu = null;

                    Rect bounds = new Rect(ResourceManager.getViewport());
                    int h = ResourceManager.screenHeight() / 4;
                    int h1 = (h > 20) ? 20 : h;
                    bounds.height -= h1;
                    if (bounds.height < 80) {
                        bounds.height = ResourceManager.screenHeight();
                    }
                    int w = ResourceManager.screenWidth() / 5;
                    int w1 = (w > 20) ? 20 : w;
                    bounds.width -= w1;
                    if (bounds.width < 100) {
                        bounds.width = ResourceManager.screenWidth();
                    }
                    bounds.x += (ResourceManager.screenWidth() - bounds.width) / 2;
                    bounds.y += (ResourceManager.screenHeight() - bounds.height) / 2;

                    int spriteLeftWidth = ResourceManager.getSprite(108).getFrameWidth();
                    int spriteLeftHeight = ResourceManager.getSprite(108).getImageHeight();
                    bounds.x += spriteLeftWidth;
                    bounds.width -= spriteLeftWidth << 1;
                    bounds.y += spriteLeftHeight + ResourceManager.getSprite(107).getImageHeight();
                    bounds.height -= (spriteLeftHeight << 1) + ResourceManager.getSprite(107).getImageHeight();

                    int listWidth = bounds.width;
                    menu = new ScrollList(bounds, title);
                    BitmapFont font = ResourceManager.getFont(39);

                    ListMenu silenceOption = new ListMenu(silenceLabels[ResourceManager.language], -1, listWidth, font);
                    silenceOption.addItem(onLabels[ResourceManager.language], 1);
                    silenceOption.addItem(offLabels[ResourceManager.language], 2);
                    silenceOption.setSelectedIndex(GameCanvas.recordData.soundOn ? 1 : 0);
                    menu.addItem(silenceOption);

                    menu.addItem(new ListMenu(languageLabels[ResourceManager.language], 10, listWidth, font));
                    menu.addItem(new ListMenu(Strings.backLabels[ResourceManager.language], 11, listWidth, font));

                    // Index 1 is the language entry (after silence), so the cursor stays on the
                    // item that was just used.
                    menu.setSelectedIndex(1);
                    GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
                    break;
                case 11:
                    screenNavigator.showScreen("gs_mainMenu");
                    return true;
            }
        }
        // Options 1, 2 and 10 break out of the switch and reach this line, so they return false.
        // Only key 6 and option 11 return true.
        return false;
    }

    @Override
    public boolean keyReleased(int key) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void dispose() {
    }
}
