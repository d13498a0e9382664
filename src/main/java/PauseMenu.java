/*
 * Builds and drives the in-game pause panel: a titled scroll list with resume, a sound toggle,
 * help and main-menu items, plus a yes/no prompt before leaving to the main menu. The constructor
 * sizes the panel and fills the list. keyPressed turns keys into item codes and acts on them
 * through the owning screen. The confirming flag is shared state: it makes render draw the prompt
 * band and makes keyPressed accept only yes or no keys. Soft-key labels are rewritten on each
 * state change, and any sound change is saved to record 1.
 */
import javax.microedition.lcdui.Graphics;

public final class PauseMenu implements Screen
{
    private int selectedItem;
    /**
     * Every label array here has three entries indexed by ResourceManager.language, so the
     * language index must be 0, 1 or 2.
     */
    private String[] pauseLabels ={ "PAUSE", "PAUSA", "PAUSA" };
    private String[] silenceLabels ={ "SILENCE","SILÊNCIO", "SILENCIO" };
    private String[] onLabels ={ "ON", "LIGADO","ENCENDIDO" };
    private String[] offLabels ={ "OFF", "DESLIG.","APAGADO" };
    private String[] networkMenuLabels ={ "NETWORK MENU", "MENU DE REDE","MENÚ DE RED" };
    private String[] mainMenuLabels ={ "MAIN MENU", "MENU PRINCIPAL","MENÚ PRINCIPAL" };
    private String[] confirmLabels ={ "Are you sure?", "Tem certeza?","¿Está seguro?" };
    
    
    private boolean confirming = false;
    private TitledPanel panel;
    private ScreenListener owner;
    private ScrollList menu;
    
    public final void dispose()
    {
    }
    
    /**
     * owner must be a RhythmScreen, because it is cast to one here and in keyPressed; an online
     * game offers quit on the right soft key, a local one offers restart.
     */
    public PauseMenu(Rect theRect, ScreenListener theParent)
    {
        owner = theParent;
        if (((RhythmScreen)owner).online)
            GameCanvas.setRightLabel(Strings.quitLabels[ResourceManager.language]);
        else
            GameCanvas.setRightLabel(Strings.restartLabels[ResourceManager.language]);
        panel = new TitledPanel(pauseLabels[ResourceManager.language]);
        // resize the Rect to ensure it fits on screen!
        if (theRect.width < 130)
        {
            // Grows a narrow panel to 130 pixels and keeps it centred; for example a width of 100
            // gives diff 30, width 130 and x moved 15 to the left.
            int diff = 130-theRect.width;
            theRect.width += diff;
            theRect.x -= diff/2;
        }
        // height...
        if (theRect.height < 160)
        {
            int diff = 160-theRect.height;
            theRect.height += diff;
            theRect.y -= diff/2;
            // Only the height branch clamps: if growing pushes the bottom past the screen, the
            // panel is moved up so that its bottom meets the screen edge.
            if ((theRect.y + theRect.height) > ResourceManager.screenHeight())
                theRect.y = ResourceManager.screenHeight()-theRect.height;
        }
        
        // add menu to screen...
        SpriteSheet border = ResourceManager.getSprite( 108 );
        
        Rect localR = new Rect(theRect.x, theRect.y, theRect.width, theRect.height);
        // The list is inset by one border frame width on each side, so it loses two frame widths
        // in total.
        localR.width -= border.getFrameWidth() << 1;
        localR.x += border.getFrameWidth();
        // account for font height...
        localR.height -= (border.getImageHeight()<<1)+ResourceManager.getFont(39).getHeight()+2;
        // The list is centred vertically on the screen whatever theRect.y ended as.
        localR.y = (ResourceManager.screenHeight()-localR.height)/2;
        menu = new ScrollList(localR, panel);
        // place the rect left of the screen
        localR.x = -localR.width-border.getFrameWidth()-10;
        
        // Item codes: 0 resumes, 1 opens help and 2 asks before going to the main menu; the
        // silence item itself has code -1, and its choices give 3 (silence on) and 4 (silence
        // off).
        menu.addItem(new ListMenu(Labels.pauseMenuLabels[0][ResourceManager.language], 0, localR.width, ResourceManager.getFont(31)));
        ListMenu silenceItem = new ListMenu(silenceLabels[ResourceManager.language], -1, localR.width, ResourceManager.getFont(31));
        silenceItem.addItem(onLabels[ResourceManager.language], 3);
        silenceItem.addItem(offLabels[ResourceManager.language], 4);
        // Index 1 is the OFF choice, so with sound on the toggle shows silence off, and with sound
        // off it shows silence on.
        silenceItem.setSelectedIndex(GameCanvas.recordData.soundOn ? 1 : 0);
        menu.addItem(silenceItem);
        menu.addItem(new ListMenu(Labels.pauseMenuLabels[1][ResourceManager.language], 1, localR.width, ResourceManager.getFont(31)));
        menu.addItem(new ListMenu(mainMenuLabels[ResourceManager.language], 2, localR.width, ResourceManager.getFont(31)));
        selectedItem = 0;
    }
    
    public final void render(Graphics g)
    {
        menu.paint(g, Graphics.HCENTER|Graphics.VCENTER);
        if (confirming)
        {
            int xx = ResourceManager.screenWidth()/2;
            int yy = ResourceManager.screenHeight()/2;
            // The prompt band is three lines of font 31 tall and spans the full screen width; the
            // black fill inset by 1 pixel leaves a white outline.
            int fontHeight = (ResourceManager.getFont(31).getHeight()*3);
            g.setColor(0xFFFFFF);
            g.fillRect(0, yy-(fontHeight>>1), (xx<<1), fontHeight);
            g.setColor(0x000000);
            g.fillRect(1, yy-(fontHeight>>1)+1, (xx<<1)-2, fontHeight-2);
            ResourceManager.getFont(31).drawText(g, confirmLabels[ResourceManager.language], xx, yy, Graphics.HCENTER|Graphics.VCENTER);
        }
    }
    
    public final void update()
    {
        menu.updateScroll();
    }
    
    public final void onPause()
    {
        menu.getKeyAction(0);
        menu.getKeyAction(1);
    }
    
    public final boolean keyReleased(int theKey)
    {
        // Releases are always reported as handled and have no other effect.
        return true;
    }
    
    public final boolean keyPressed(int theKey)
    {
        if (confirming)
        {
            // While confirming, keys 5 and 4 confirm and leave for the main menu, key 6 cancels
            // and restores the normal right label, and any other key is returned unhandled.
            if (theKey==5 || theKey==4)
            {
                confirming = false;
                GameCanvas.setLeftLabel("");
                GameCanvas.setRightLabel("");
                owner.showScreen("gs_mainMenu");
                return true;
            }
            else if (theKey==6)
            {
                confirming = false;
                GameCanvas.setLeftLabel("");
                if (((RhythmScreen)owner).online)
                    GameCanvas.setRightLabel(Strings.quitLabels[ResourceManager.language]);
                else
                    GameCanvas.setRightLabel(Strings.restartLabels[ResourceManager.language]);
                return true;
            }
            return false;
        }
        // Outside the prompt, key 6 resumes the game through the owner.
        if (theKey==6)
        {
            owner.goBack();
            return true;
        }
        
        boolean performUpdate = false;
        int commandCode = -1;
        // Fire keys and key 100 activate the highlighted item; the sound codes 3 and 4 are left to
        // the save step below.
        if (GameCanvas.isFireKey(theKey) || theKey==100)
        {
            performUpdate = true;
            commandCode = menu.handleKey(theKey);
            // codes 3 and 4 are the sound toggles, handled below
            if (commandCode != -1 && commandCode != 3 && commandCode != 4)
            {
                this.selectedItem = commandCode;
                switch (selectedItem)
                {
                    case 0:
                    {
                        owner.goBack();
                        performUpdate = false;
                        break;
                    }

                    case 1:
                    {
                        owner.showScreen("gs_Help");
                        break;
                    }

                    case 2:
                    {
                        confirming = true;
                        GameCanvas.setLeftLabel(Strings.yesLabels[ResourceManager.language]);
                        GameCanvas.setRightLabel(Strings.noLabels[ResourceManager.language]);
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            } // end command code check
        }
        else
        {
            // Other keys go to the list for navigation; only keys 2 and 3 that yield a code arm
            // the save step, so stepping the silence choice sideways applies it at once.
            commandCode = menu.handleKey(theKey);
            if (commandCode != -1)
            {
                if ((theKey==2) || (theKey==3))                    
                {
                    performUpdate = true;
                }
            }
        } // end command checker
        if (performUpdate)
        {
            try
            {
                if (commandCode == 3)
                {
                    // Code 3 (silence on) turns sound off and code 4 turns it on again.
                    RecordData data = GameCanvas.recordData;
                    data.soundOn = false;
                    ResourceManager.setSoundEnabled(false);
                    // The flag and the sound system change before the save, so if saving throws,
                    // the catch below leaves the new sound state in effect but not stored.
                    IntroScreen.saveRecord(1, data.toBytes());
                }
                else if (commandCode == 4)
                {
                    RecordData data = GameCanvas.recordData;
                    data.soundOn = true;
                    ResourceManager.setSoundEnabled(true);
                    IntroScreen.saveRecord(1, data.toBytes());
                }
            }
            catch (Throwable t)
            {
            }  
        }
        // The method returns false even after handling a key.
        return false;
    }
}
