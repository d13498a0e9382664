/*
 * Shows help text in a ScrollText sized to the viewport minus margins and frame sprites, built
 * from either a given string or a text id resolved per language. For some ids the app name and
 * MIDlet-Version are put before the text, or the pause note is appended. When paged, keys 2 and 3
 * or taps in the top corners cycle through four pages, and showPage rebuilds the text for each.
 * Key 6 shows backScreen; fire, or key 102 after a pointer press, either goes back or shows
 * nextScreen. setup must run before textView is used.
 */
import javax.microedition.lcdui.Graphics;

final class HelpScreen implements Screen {
	private ScreenListener owner;
	public boolean dismissable;
	private ScrollText textView;
	public boolean paged;
	private int pageIndex;
	private int pageCount;
	/**
	 * Starts true so the first render paints the corner label; page turns set it again.
	 */
	private boolean needsRedraw=true;
	/**
	 * Set on page turns and by the id constructor; update resets it to -1 once 250 ms have passed.
	 */
	private long lastInputTime;
	/**
	 * Static, so it is shared by every instance; setup clears it for each new screen.
	 */
	private static boolean keyHeld=false;
	private FramePainter frame;
	private String backScreen="";
	private String nextScreen="";
	
	/**
	 * Indexed by ResourceManager.language, like the other text arrays, so languages 0 to 2 are
	 * covered.
	 */
	private String[] pauseNotes=new String[]{"\n\nPlease note that pausing the game in the middle of a song will require you to quit or restart the song from the beginning.","\n\nPor favor, note que pausar o jogo no meio de uma música requererá que você desista ou reinicie a música.","\n\nPor favor observe que si pausas el juego durante una canción deberá desistir o reiniciar la canción desde el inicio."};
	
	private String[] basicAdv=new String[]{"BASIC\n\nGet familiar with the songs in Basic difficulty. Each instrument has its own play style.\n\nADVANCED\n\nOnce unlocked, the User is able to play this more challenging difficulty.","BÁSICO\n\nFamiliarize-se com as músicas no nível Básico. Cada instrumento tem sua própria maneira de tocar.\n\nDIFÍCIL\n\nUma vez desbloqueado, o jogador pode jogar neste nível mais desafiador.","BASICO\n\n Acostumbrese con las canciones en la dificultad basica. Cada instrumento posée su maniera de ser tocado.\n\nAVANZADO\n\nUna vez disponible, el usuario puede jugar esa dificultad más desafiante."};
	
	private String[] careerTutorials={"Progression\n\n- All songs are available in Basic difficulty.\n- To progress through the game you must play songs with all instruments.\n- Successfully completing a song in Career mode may unlock a Band Member Powerup.\n- Try to play as many songs to see what you get.\n- When something is unlocked, it will be displayed at the post-song results screen.","Progressão\n\n- Todas as músicas estão disponíveis no nível Básico.\n- Para progredir no jogo, você deve tocar músicas no modo carreira com todos os instrumentos.\n- Completar uma música com sucesso no modo Carreira pode destravar um Poder de Membro da Banda.\n- Tente tocar a maior quantidade de músicas para ver o que você consegue.\n- Quando algo é desbloqueado, ele será mostrado na tela de resultados logo após a música.","Progresión\n\n- Todas las canciones están disponibles en la dificultad Basica.\n- Completar una canción satisfactoriamente en el modo Carrera puede abrir un Poder de Miembro de Grupo.\n- Intente tocar lo máximo de canciones para ver lo que consigues.\n- Cuando algo es abierto, será exposto en la pantalla de resultados después de la canción."};
	
	public final void onPause(){}
	
	// creates a help screen showing the given text
	public HelpScreen(ScreenListener owner, String message, String backScreen, String nextScreen) {
		this.backScreen=backScreen;
		this.nextScreen=nextScreen;
		// setup creates textView, so it has to run before setText.
		setup(owner);
		textView.setText(message);
	}


	// creates a help screen showing the text with the given id
	public HelpScreen(ScreenListener owner, int textId, String backScreen, String nextScreen) {
			this.backScreen=backScreen;		
			this.nextScreen=nextScreen;
			String message;
			// Each language uses its own ids. For language 1 the version page is 125 and the pause
			// note goes on 120, which is also the first page id in showPage.
			switch (ResourceManager.language) {
			case 1 :
				// prepend the app version on this page
				if (textId==125) {
					message=Strings.appNames[ResourceManager.language]+"\n"+GameCanvas.readAppProperty("MIDlet-Version")+"\n\n"+ResourceManager.getText(textId);
				} else {
					message=ResourceManager.getText(textId);
				}
				if (textId==120) {
					message+=pauseNotes[ResourceManager.language];
				}
				break;
			case 2 :
				if (textId==134) {
					message=Strings.appNames[ResourceManager.language]+"\n"+GameCanvas.readAppProperty("MIDlet-Version")+"\n\n"+ResourceManager.getText(textId);
				} else {
					message=ResourceManager.getText(textId);
				}
				if (textId==129) {
					message+=pauseNotes[ResourceManager.language];
				}
				break;
			default :
				if (textId==116) {
					message=Strings.appNames[ResourceManager.language]+"\n"+GameCanvas.readAppProperty("MIDlet-Version")+"\n\n"+ResourceManager.getText(textId);
				} else {
					message=ResourceManager.getText(textId);
				}
				if (textId==111) {
					message+=pauseNotes[ResourceManager.language];
				}
				break;
			}
			
			setup(owner);

			textView.setText(message);
			
			// Only this constructor records the start time; the string constructor leaves it at 0.
			lastInputTime=ResourceManager.getTimerElapsedDefault();
	}

	/**
	 * setups screen elements
	 */
	private void setup(ScreenListener owner) {
		this.owner=owner;
		keyHeld=false;
		dismissable=false;
		this.paged=false;
		pageIndex=0;
		this.frame=new FramePainter();

		GameCanvas.setLeftLabel("");
		GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
		
		// Fixed at four, so pageIndex stays in 0..3.
		pageCount=4;
		
		// Example with a 240x320 viewport that matches the screen: marginY 80 is capped to 20, so
		// height becomes 300; marginX 48 is capped to 20, so width becomes 220; the box is then
		// moved by 10 on each axis to centre it.
		Rect rect=new Rect(ResourceManager.getViewport());
		int marginY=ResourceManager.screenHeight() / 4;
		if (marginY>20){marginY=20;}
		rect.height-=marginY;
		// If the margin would leave too little room, the full screen height is used instead.
		if (rect.height<80) {
			rect.height=ResourceManager.screenHeight();
		}
		
		int marginX=ResourceManager.screenWidth() / 5;
		if (marginX>20){marginX=20;}
		rect.width-=marginX;
		if (rect.width<100) {
			rect.width=ResourceManager.screenWidth();
		}
		rect.x+=(ResourceManager.screenWidth()-rect.width)/2;
		rect.y+=(ResourceManager.screenHeight()-rect.height)/2;

		// The text is inset on both sides, hence the shift by one, which doubles each margin.
		int xMarginText = ResourceManager.getSprite(108).getFrameWidth();
				
		int yMarginText = ResourceManager.getSprite(108).getImageHeight() + ResourceManager.getSprite(95).getImageHeight();

		rect.x+=xMarginText;
		rect.width-=(xMarginText << 1);
		rect.y+=yMarginText;
		rect.height-=(yMarginText << 1);
		textView=new ScrollText(rect, frame);
	}

	/**
	 * Page text is the string for id firstPage+pageIndex, with the pause note added after it on
	 * page 0. The career page, always pageIndex 2, shows only the career tutorial.
	 */
	private void showPage() {		
		String message="";
		
		if (pageIndex==0) {
			message+=pauseNotes[ResourceManager.language];
		}
		
		int firstPage;
		int careerPage;
		switch (ResourceManager.language) {
		case 1 :
			firstPage=120;
			careerPage=122;
			break;
		case 2 :
			firstPage=129;
			careerPage=131;
			break;
		default :
			firstPage=111;
			careerPage=113;
			break;
		}
		
		// append the career text on the career page
		if (firstPage+pageIndex==careerPage){
			message+=careerTutorials[ResourceManager.language];		
		}	
		
		// if showing the career page, just show the career text
		if (firstPage+pageIndex==careerPage){
			textView.setText(message);
			return;
		}		
		
		textView.setText(ResourceManager.getText(firstPage + pageIndex)+message);
	}


	public final void update() {
		// flush lastinputTime
		if (ResourceManager.getTimerElapsedDefault()-lastInputTime>250) {
			lastInputTime=-1;
		}
		
		textView.update();
	}


	public final void render(Graphics g) {
		// paint the text in subwindow
		textView.paint(g);
		
		// Draws a button box at the top right of the text area, the page number to its left, and a
		// second sprite at the top left.
		if (paged) {
			Rect rect=textView.bounds;
			SpriteSheet buttonBox = ResourceManager.getSprite(95);
			int x=rect.x+rect.width;
			int y=rect.y-5;
			buttonBox.drawCurrentFrame(g, x, y, Graphics.BOTTOM | Graphics.RIGHT);
			// show pagination
			x-=buttonBox.getFrameWidth()+1;
			BitmapFont tutorialFont = ResourceManager.getFont(31);
				// Shows pageIndex as a 1-based number.
				tutorialFont.drawText(g, "pg "+(pageIndex+1), x, y, Graphics.BOTTOM | Graphics.RIGHT);
			tutorialFont.measureWidth("pg "+(pageIndex+1)+1);
			buttonBox.drawAboveAnchor(g, rect.x, y, 0, Graphics.BOTTOM | Graphics.LEFT);
		}

		// draw the label in the top left corner
		if (needsRedraw) {
			BitmapFont tutorialFont = ResourceManager.getFont(31);
			Rect labelRect=new Rect(0,0, tutorialFont.measureWidth(Strings.restartLabels[ResourceManager.language]) + 2, tutorialFont.getHeight() + 2);
			g.setColor(0,0,0);
			g.fillRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
			tutorialFont.drawText(g, Strings.restartLabels[ResourceManager.language], 1,1, Graphics.TOP | Graphics.LEFT);
			needsRedraw=false;
		}

	}


	public final boolean keyPressed(int keyCode) {
		
		// Handled before paging, so key 6 always leaves, even on a paged screen.
		if (keyCode==6) {
			owner.showScreen(backScreen);
			return true;
		}

		// There is no return here, so the same key still goes on to the paging and scroll handling
		// below.
		if (GameCanvas.isFireKey(keyCode) || (keyCode == 102 && keyHeld)) {
			if (dismissable) {
				ResourceManager.stopSound();
				owner.goBack();
			}
			else {
				keyHeld=false;
				owner.showScreen(nextScreen);
			}
		}
		
		if (paged) {
			// pointer presses in the top corners turn the page
			if (keyCode==100) {
				// A tap within 50 px of the top-left corner acts as key 2 (previous page), and one
				// within 50 px of the top-right corner acts as key 3 (next page).
				if (GameCanvas.pointerX[0]<50 && GameCanvas.pointerY[0]<50) {
					keyCode=2;
				}
				else if (GameCanvas.pointerX[0]>ResourceManager.screenWidth()-50 && GameCanvas.pointerY[0]<50) {
					keyCode=3;
				}
			}			
			if (keyCode == 2) {
				pageIndex--;
				// Wraps from the first page to the last, so 0 becomes 3.
				if (pageIndex < 0) {
					pageIndex = pageCount - 1;
				}
				needsRedraw = true; // redraw the corner label
				lastInputTime = ResourceManager.getTimerElapsedDefault();
				showPage();
				return true;
			} 
			else if (keyCode == 3) {
				pageIndex++;
				// Wraps from the last page to the first, so 3 becomes 0.
				if (pageIndex > pageCount - 1) {
					pageIndex = 0;
				}
				needsRedraw = true; // redraw the corner label
				lastInputTime = ResourceManager.getTimerElapsedDefault();
				showPage();
				return true;
			}
		}
		
		// Keys not used by paging reach the scroll view, and the method then returns false.
		textView.handleInput(keyCode);
		// A pointer press on a dismissable screen arms keyHeld, so a following key 102 dismisses
		// it.
		if (keyCode == 100 && dismissable) {
			keyHeld=true;
		}		
		
		return false;
	}


	public final boolean keyReleased(int keyCode) {
		return false;
	}

	public final void dispose() {
	}

}
