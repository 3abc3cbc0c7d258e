/*
 * Runs the start-up splash, the main menu and its four text pages on a full-screen canvas, keeps
 * the music, sound and vibra flags in a record store, and then hands control to the game screen.
 * The constructor loads the two MIDI players and the glyph images, reads the stored settings, then
 * starts a thread whose run loop requests a full repaint every frameDelay ms while running is
 * true. paint does all drawing and also advances the splash and loading sequences by one step per
 * call, switching screenState as it goes; keyPressed moves the cursors and changes screenState.
 * Text is drawn glyph by glyph: each character is looked up in fontChars or digitChars and the
 * image at the same index is drawn, 6 px to the right of the last. launchGame passes the stored
 * level, the flags and the game player to the MazeCanvas that createGameScreen builds at the end
 * of the splash.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class MenuCanvas
extends Canvas implements Runnable
{
    /**
     * Toggled on the options screen, stored as record 3 and passed to startGame.
     */
    private boolean vibraOn;
    
    /**
     * False only from choosing the first menu item until the next paint in state 5; that paint
     * draws the loading text, starts a repaint thread and sets this back to true.
     */
    private boolean loading;
    
    /**
     * Created in the constructor but prefetched only in launchGame, then handed to the game
     * screen.
     */
    private Player gameMusic;
    /**
     * Prefetched at construction so it can start at splash step 18; stopped on leaving the menu,
     * and released and set to null in launchGame.
     */
    private Player menuMusic;
    
    /**
     * Opened and closed inside each call of loadSettings and saveSettings rather than held open
     * between them.
     */
    private RecordStore recordStore;
    /**
     * Set once in loadSettings; a zero there, which includes the case where the store could not be
     * opened, makes it write defaults first.
     */
    private int recordCount;
    private String recordStoreName;
    
    private Stripmaze midlet;
    
    /**
     * Loaded at splash step 14 and dropped again in createGameScreen.
     */
    private Image splashImage;
    
    /**
     * Index i holds the glyph for digitChars[i].
     */
    private Image[] digitImages;
    /**
     * Index i holds the glyph for fontChars[i]; fontChars has 37 entries, so the trailing space
     * has no image.
     */
    private Image[] fontImages;
    private Image[] iconImages;
    private Image[] logoImages;
    
    /**
     * Fixed at 128x160 rather than read from the canvas; used for the splash background fill and
     * the repaint region.
     */
    private int canvasHeight;
    
    private int canvasWidth;
    
    /**
     * TOP|LEFT, so every x,y given to drawImage is the image's top-left corner.
     */
    private int anchor;
    
    /**
     * Always 66 + 12 * menuIndex, so the cursor sits on the menu row being selected; index 3 gives
     * 102, the y of the fourth row.
     */
    private int menuCursorY;
    /**
     * Always 78 + 12 * optionIndex, matching the option rows at 78, 90 and 102.
     */
    private int optionY;
    
    /**
     * Range 0 to 2, one per option row; menuIndex below ranges 0 to 4, one per menu row.
     */
    private int optionIndex;
    private int menuIndex;
    
    /**
     * Level read from the store and passed to startGame.
     */
    private int savedLevel;
    
    private boolean soundOn;
    private boolean musicOn;
    
    /**
     * Counts paints in states 6 and 5; each paint advances it by one, which drives both the splash
     * and the loading delay.
     */
    private int splashStep;
    
    /**
     * At 200 ms, splash step 18 comes about 18 intervals, near 3.6 s, after the first paint if
     * each request yields one paint.
     */
    private int frameDelay;
    
    private MazeCanvas gameScreen;
    
    /**
     * 0 menu, 1 three toggles, 2 text with key digits, 3 text page, 4 text page with icon and
     * digits, 5 loading, 6 splash; starts at 6.
     */
    private int screenState;
    
    private Thread thread; 
    
    private boolean running;
    
    private char[] fontChars;
    
    private char[] digitChars;
    
    /**
     * Staging copy used only by saveSettings; its index order is the record order that
     * loadSettings maps back.
     */
    private boolean[] settings;
    
    /**
     * Leaves screenState at 6 so the first paints run the splash. Settings are read before the
     * repaint thread starts, so the music check at splash step 18 sees the stored value.
     */
    public MenuCanvas(Stripmaze stripmaze)
    {
        this.digitImages = new Image[10];
        this.logoImages = new Image[10];
        this.iconImages = new Image[5];
        this.fontImages = new Image[36];
        this.optionY = 78;
        this.menuCursorY = 66;
        this.splashStep = 0;
        this.anchor = Graphics.TOP | Graphics.LEFT;
        this.canvasWidth = 128;
        this.canvasHeight = 160;
        this.menuIndex = 0;
        this.optionIndex = 0;
        this.screenState = 6;
        this.frameDelay = 200;
        this.savedLevel = 0;
        this.recordStoreName = "rec_bool";
        this.recordStore = null;
        this.settings = new boolean[3];
        this.musicOn = true;
        this.soundOn = true;
        this.vibraOn = true;
        this.running = true;
        this.loading = true;
        this.fontChars =new char[] {
			'a', 'b', 'v', 'g', 'd', 'e', 'j', 'z', 'i', 'k', 'l', 'm', 'n', 'o', 'p',
			'r', 's', 't', 'y', 'f', 'x', 'c', 'q', 'w', 'h', ')', '&', '(', '%', 'u',
			'$', ':', '.', '-', '*', '#', ' ' };
        this.digitChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        this.midlet = stripmaze;
        setFullScreenMode(true);
        
        try
        {
        	// Any failure leaves gameMusic null.
        	gameMusic = Manager.createPlayer(getClass().getResourceAsStream("/l.mid"), "audio/midi");
        }
        catch(Exception e) { }
        try
        {
        	menuMusic = Manager.createPlayer(getClass().getResourceAsStream("/m.mid"), "audio/midi");
        	// Prefetching here lets start() at splash step 18 begin without loading delay.
        	menuMusic.prefetch();
        }
        catch(Exception e) { }
        InputStream in;
        ByteArrayOutputStream out;
        int j;
        byte[] data;
        
        // Each resource is read fully into a byte array, then cut into images by Image.createImage
        // with an offset and length; each slice starts where the previous one ends, e.g. 0+360 =
        // 360 for the second logo slice. A failure prints "init" and leaves the current and later
        // arrays partly null.
        try {
              in = getClass().getResourceAsStream("/logo.aga");
              out = new ByteArrayOutputStream();
              while ((j = in.read()) != -1) out.write(j);
              in.close();
              data = out.toByteArray();
              
              this.logoImages[0] = Image.createImage(data, 0, 360);
              this.logoImages[1] = Image.createImage(data, 360, 119);
              this.logoImages[2] = Image.createImage(data, 479, 120);
              this.logoImages[3] = Image.createImage(data, 599, 119);
              this.logoImages[4] = Image.createImage(data, 718, 112);
              this.logoImages[5] = Image.createImage(data, 830, 116);
              this.logoImages[6] = Image.createImage(data, 946, 119);
              this.logoImages[7] = Image.createImage(data, 1065, 119);
              this.logoImages[8] = Image.createImage(data, 1184, 117);
              this.logoImages[9] = Image.createImage(data, 1301, 132);
        
              System.gc();
        
              in = getClass().getResourceAsStream("/num.aga");
              out = new ByteArrayOutputStream();
              while ((j = in.read()) != -1) out.write(j);
              in.close();
              data = out.toByteArray();
          
              // digit glyphs in the order of digitChars
              this.digitImages[0] = Image.createImage(data, 0, 139);
              this.digitImages[1] = Image.createImage(data, 139, 135);
              this.digitImages[2] = Image.createImage(data, 274, 138);
              this.digitImages[3] = Image.createImage(data, 412, 138);
              this.digitImages[4] = Image.createImage(data, 550, 139);
              this.digitImages[5] = Image.createImage(data, 689, 138);
              this.digitImages[6] = Image.createImage(data, 827, 138);
              this.digitImages[7] = Image.createImage(data, 965, 135);
              this.digitImages[8] = Image.createImage(data, 1100, 139);
              this.digitImages[9] = Image.createImage(data, 1239, 136);
        
              System.gc();
        
              in = getClass().getResourceAsStream("/m.aga");
              out = new ByteArrayOutputStream();
              while ((j = in.read()) != -1) out.write(j);
              in.close();
              data = out.toByteArray();
          
              this.iconImages[0] = Image.createImage(data, 0, 138);
              this.iconImages[1] = Image.createImage(data, 138, 148);
              this.iconImages[2] = Image.createImage(data, 286, 144);
              // This slice is drawn at 0,0 as the full background of every menu page and of the
              // loading screen.
              this.iconImages[3] = Image.createImage(data, 430, 2981);
              this.iconImages[4] = Image.createImage(data, 3411, 204);
        
              System.gc();
        
              in = getClass().getResourceAsStream("/font.aga");
              out = new ByteArrayOutputStream();
              while ((j = in.read()) != -1) out.write(j);
              in.close();
              data = out.toByteArray();
  
              // letter glyphs in the order of fontChars
              this.fontImages[0] = Image.createImage(data, 0, 137);
              this.fontImages[1] = Image.createImage(data, 137, 137);
              this.fontImages[2] = Image.createImage(data, 274, 136);
              this.fontImages[3] = Image.createImage(data, 410, 135);
              this.fontImages[4] = Image.createImage(data, 545, 135);
              this.fontImages[5] = Image.createImage(data, 680, 139);
              this.fontImages[6] = Image.createImage(data, 819, 116);
              this.fontImages[7] = Image.createImage(data, 935, 137);
              this.fontImages[8] = Image.createImage(data, 1072, 119);
              this.fontImages[9] = Image.createImage(data, 1191, 137);
              this.fontImages[10] = Image.createImage(data, 1328, 136);
              this.fontImages[11] = Image.createImage(data, 1464, 136);
              this.fontImages[12] = Image.createImage(data, 1600, 117);
              this.fontImages[13] = Image.createImage(data, 1717, 139);
              this.fontImages[14] = Image.createImage(data, 1856, 116);
              this.fontImages[15] = Image.createImage(data, 1972, 138);
              this.fontImages[16] = Image.createImage(data, 2110, 138);
              this.fontImages[17] = Image.createImage(data, 2248, 135);
              this.fontImages[18] = Image.createImage(data, 2383, 137);
              this.fontImages[19] = Image.createImage(data, 2520, 137);
              this.fontImages[20] = Image.createImage(data, 2657, 118);
              this.fontImages[21] = Image.createImage(data, 2775, 138);
              this.fontImages[22] = Image.createImage(data, 2913, 138);
              this.fontImages[23] = Image.createImage(data, 3051, 117);
              this.fontImages[24] = Image.createImage(data, 3168, 135);
              this.fontImages[25] = Image.createImage(data, 3303, 139);
              this.fontImages[26] = Image.createImage(data, 3442, 121);
              this.fontImages[27] = Image.createImage(data, 3563, 138);
              this.fontImages[28] = Image.createImage(data, 3701, 138);
              this.fontImages[29] = Image.createImage(data, 3839, 137);
              this.fontImages[30] = Image.createImage(data, 3976, 134);
              this.fontImages[31] = Image.createImage(data, 4110, 132);
              this.fontImages[32] = Image.createImage(data, 4242, 129);
              this.fontImages[33] = Image.createImage(data, 4371, 133);
              this.fontImages[34] = Image.createImage(data, 4504, 133);
              this.fontImages[35] = Image.createImage(data, 4637, 133);
        
              System.gc();
        }
        catch (Exception e)
        {
          System.out.println("init");
        }
        
        // Must run before the thread starts so musicOn, soundOn and vibraOn hold stored values
        // when the splash and game read them.
        loadSettings();
        
        try
        {
          this.thread = new Thread(this);
          this.thread.start();
        }
        catch (Exception e) { }
      }
    
    /**
     * After this logoImages is null, so the splash cases that draw logo images must not run again;
     * paint sets screenState to 0 right after calling this.
     */
    private void createGameScreen()
    {
    	this.splashImage = null;
    	this.logoImages[9] = null;
    	this.logoImages[8] = null;
    	this.logoImages[7] = null;
    	this.logoImages[6] = null;
    	this.logoImages[5] = null;
    	this.logoImages[4] = null;
    	this.logoImages[3] = null;
    	this.logoImages[2] = null;
    	this.logoImages[1] = null;
    	this.logoImages[0] = null;
    	this.logoImages = null;
    	
    	System.gc();
    	
    	// Passes the same glyph arrays, so the game screen draws with the images loaded here.
    	this.gameScreen = new MazeCanvas(this.midlet, this, this.fontImages, this.digitImages);
    }
    
    /**
     * The negative codes beside the key constants are device-specific keys accepted as
     * alternatives.
     */
    public final void keyPressed(int keyCode)
    {
    	
    	// States 5 and 6 have no case and fall outside the 1 to 4 check below, so keys are ignored
    	// during the splash and loading.
    	switch (this.screenState)
    	{
    		//'menu'
    			case 0:
    				if ((keyCode == KEY_NUM2) || (keyCode == -1))
    				{
    					// Stops at the first row; the cursor moves 12 px per row to stay on the
    					// text rows.
    					if (this.menuIndex > 0)
    					{
    						this.menuCursorY -= 12;
    						this.menuIndex -= 1;
    						repaint();
    						System.gc();
    					}
    					
    				}
	    				else if ((keyCode == KEY_NUM8) || (keyCode == -2))
	    				{
	    					// Upper bound 4 matches the five menu items.
	    					if (this.menuIndex < 4)
	    					{
	    						// From index 1 at y 78, one step down gives index 2 at y 90.
	    						this.menuCursorY += 12;
	    						this.menuIndex += 1;
	    						repaint();
	    						System.gc();
	    					}
	    			
	    				}
	    				else if ((keyCode == KEY_NUM5) || (keyCode == KEY_STAR) || (keyCode == -6) || (keyCode == -5))
	    				{
	    					switch (this.menuIndex)
	    					{
	    						// Sets loading to false so the next paint in state 5 draws the
	    						// loading screen and begins the countdown to launchGame.
	    						case 0: 
	    							this.screenState = 5;
	    							this.loading = false;
		    						if (this.menuMusic != null)
		    						{
			    						try {
			    								this.menuMusic.stop();
			    							}
			    						catch (Exception e) { }
			    					}
			    						repaint();
			    						break;
		    					
	    						case 1:
		    						this.screenState = 1;
		    						repaint();
		    						break;
									case 2:
				    						this.screenState = 2;
				    						repaint();
				    						break;
				    				case 3:
				    					this.screenState = 3;
					    				repaint();
					    				break;
				    				case 4:
				    					this.screenState = 4;
				    					repaint();
		    			}	
	    				
	    			}	
	            
	            // Outside the else-if chain above, so this is checked on every key in state 0.
	            if((keyCode == KEY_POUND) || (keyCode == -7))
	            {
	            	if (this.menuMusic != null){
	            		try
	            		{
	            			this.menuMusic.stop();
	            		}
	            		catch (Exception e) { }
	            	}
	            	this.midlet.quit();
    			}	
	            
	            break;
	            
	            // 'nastroiki'
	            case 1:
	            	if ((keyCode == KEY_NUM2) || (keyCode == -1))
    				{
	            		if (this.optionIndex > 0)
	            		{
	            			this.optionY -= 12;
	            			this.optionIndex -= 1;
	            			repaint();
	            		}
    				}
	            	else if ((keyCode == KEY_NUM8) || (keyCode == -2))
	        		{
	            		// Upper bound 2 matches the three option rows.
	            		if (this.optionIndex < 2)
	            		{
	            			this.optionY += 12;
	            			this.optionIndex += 1;
	            			repaint();
	            		}  		
	        		}
	            	else if((keyCode == KEY_NUM5)||(keyCode == KEY_STAR)||(keyCode == -6 || keyCode == -5))
		            {
	            	switch(this.optionIndex)
	            	{
	            	case 0:
	            		// Turning music off stops the menu player at once; turning it on only sets
	            		// the flag and does not restart playback. Toggles reach the store only
	            		// when saveSettings runs.
	            		if(this.musicOn)
	            		{
	            			this.musicOn = false;
	            			if(this.menuMusic != null)
							{
								try
								{
									this.menuMusic.stop();
								}
								catch(Exception e) {}
							}
	            		}
	            		else
	            		{
	            			this.musicOn = true;
	            		}
	            	break;
	            	case 1:
	            		if(this.soundOn)
	            		{
	            			this.soundOn = false;
	            		}
	            		else{
	            			this.soundOn = true;
	            			}
	            	break;
	            		case 2:
	            			if(this.vibraOn)
	            		{
	            			this.vibraOn = false;
	            		}
	            		else{
	            			this.vibraOn = true;
	            			}
	        		}
	        		// Redraws the marker: after a game no repaint loop runs on this screen.
	        		repaint();
    			}
		}
    	// The back key returns from any of the four sub-pages to the menu.
    	if((this.screenState > 0) && (this.screenState < 5))
    	{
    		if((keyCode == KEY_POUND) || keyCode == -7)
    		{
    			this.screenState = 0;
    			// Resets the cursor to the first item together with its y so the two stay in step.
    			this.menuIndex = 0;
    			this.menuCursorY = 66;
    			repaint();
    		}
    	}
	}
    
    public final void paint(Graphics g)
    {
    	switch(this.screenState)
    	{
    	case 0:
    		// The large icon image forms the page background; the text is drawn over it.
    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
    		int i = 0;
            int x = 46;
            int y = 66;
            // выводим меню на экран
    		String[] menuItems = { "igrat(", "nastroiki", "ypravlenie", "pomoh(", "info" };
    		// выводим массив строк на экран
            for (i = 0; i < menuItems.length; i++)
            {
              // Example: in "igrat(", 'i' matches fontChars[8], so fontImages[8] is drawn at x 46
              // and x moves to 52.
              for (int m = 0; m < menuItems[i].length(); m++)
              {
                char ch = menuItems[i].charAt(m);
                // The loop has no break, but fontChars holds no duplicates, so at most one glyph
                // is drawn; a character not found draws nothing and does not advance x.
                for (int n = 0; n < this.fontChars.length; n++)
                {
                    if (ch == this.fontChars[n])
                    {                  
                      // No space check here: these menu strings contain no space, so index 36,
                      // which has no image, is never reached.
                      g.drawImage(this.fontImages[n], x, y, this.anchor);                           
                      x += 6;                    
                    }
                }
              }
            
              // Rows are 12 px apart, the same step the cursor moves in keyPressed.
              y += 12;
              x = 46;
            } 
            // курсор
            g.drawImage(this.iconImages[0], 32, this.menuCursorY, this.anchor);                
            // Left soft-key label: 8 glyphs from x 2 end at x 50.
            String str = "v&brat(*";         
            x = 2;
            y = 150;

            for (int m = 0; m < str.length(); m++)
            {
              char ch = str.charAt(m);
              for (int n = 0; n < this.fontChars.length; n++)
                if (ch == this.fontChars[n])
              {
                  g.drawImage(this.fontImages[n], x, y, this.anchor);
                  x += 6;
                }
            }
            // Right soft-key label: 6 glyphs from x 89 end at x 125, inside the 128 px width.
            str = "v&xod#";            
            x = 89;
            y = 150;
            for (int m = 0; m < str.length(); m++)
            {
              char ch = str.charAt(m);
              for (int n = 0; n < this.fontChars.length; n++)
                if (ch == this.fontChars[n])
              {
                  g.drawImage(this.fontImages[n], x, y, this.anchor);
                  x += 6;
                }
            }
            break;
            
    		// настройки
    	case 1:
    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
            x = 46;
            y = 78;
            String[] optionItems = { "myz&ka", "zvyk", "vibra" };
            for (i = 0; i < optionItems.length; i++)
            {
              for (int m = 0; m < optionItems[i].length(); m++)
              {
                char ch = optionItems[i].charAt(m);
                for (int n = 0; n < this.fontChars.length; n++)
                {
                  if (ch == this.fontChars[n])
                  {                  
                    g.drawImage(this.fontImages[n], x, y, this.anchor);                           
                    x += 6;                    
                  }
                }
              }
            
              y += 12;
              x = 46;
            } 

            // iconImages[1] marks a flag on and iconImages[2] off, each at x 90 on its own row,
            // 78, 90 and 102.
            if (this.musicOn) { g.drawImage(this.iconImages[1], 90, 78, this.anchor); }
            else g.drawImage(this.iconImages[2], 90, 78, this.anchor);          
            if (this.soundOn) { g.drawImage(this.iconImages[1], 90, 90, this.anchor); }
            else g.drawImage(this.iconImages[2], 90, 90, this.anchor);           
            if (this.vibraOn) { g.drawImage(this.iconImages[1], 90, 102, this.anchor); }
            else g.drawImage(this.iconImages[2], 90, 102, this.anchor);          
            g.drawImage(this.iconImages[0], 32, this.optionY, this.anchor);            
            
            str = "v&brat(*";         
            x = 2;
            y = 150;

            for (int m = 0; m < str.length(); m++)
            {
              char ch = str.charAt(m);
              for (int n = 0; n < this.fontChars.length; n++)
                if (ch == this.fontChars[n])
              {
                // A space matches fontChars[36], which has no image, so only the position
                // advances.
                if (ch != ' ')
                  g.drawImage(this.fontImages[n], x, y, this.anchor);
                x += 6;
              }
            }
            str = "nazad#";            
            x = 89;
            y = 150;
            for (int m = 0; m < str.length(); m++)
            {
              char ch = str.charAt(m);
              for (int n = 0; n < this.fontChars.length; n++)
                if (ch == this.fontChars[n])
              {
                if (ch != ' ')
                  g.drawImage(this.fontImages[n], x, y, this.anchor);
                x += 6;
              }
            }
    	break;
    		// управление
    	case 2: 
    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
            x = 30;
            y = 62;
            // Only the first row starts at x 30; later rows restart at 45, leaving room for the
            // key digits drawn at x 30.
            String[] controlItems = { "djoistik ili:", "- vverx", "- vniz", "- vpravo", "- vlevo", "- menu" };
            for (i = 0; i < controlItems.length; i++)
            {
              for (int m = 0; m < controlItems[i].length(); m++)
              {
                char ch = controlItems[i].charAt(m);
                for (int n = 0; n < this.fontChars.length; n++)
                {
                  if (ch == this.fontChars[n])
                  {
                    if(ch != ' ') g.drawImage(this.fontImages[n], x, y, this.anchor);                                                
                    x += 6;                    
                  }
                }
              }
            
              y += 12;
              x = 45;
            } 
            x = 30;
            y = 62;
            // " " is not in digitChars, so the first row draws nothing; "2" lands at x 30, y 74,
            // beside the second text row.
            String[] controlKeys = { " ", "2", "8", "6", "4", "0" };
            for (i = 0; i < controlKeys.length; i++)
            {
              for (int m = 0; m < controlKeys[i].length(); m++)
              {
                char ch = controlKeys[i].charAt(m);
                for (int n = 0; n < this.digitChars.length; n++)
                {
                  if (ch == this.digitChars[n])
                  {
                    if(ch != ' ') g.drawImage(this.digitImages[n], x, y, this.anchor);                                                
                    x += 6;                    
                  }
                }
              }
            
              y += 12;
              x = 30;
            } 
            str = "nazad#";            
            x = 89;
            y = 150;
            for (i = 0; i < str.length(); i++)
            {
              char ch = str.charAt(i);
              for (int n = 0; n < this.fontChars.length; n++)
                if (ch == this.fontChars[n])
              {
                if (ch != ' ')
                  g.drawImage(this.fontImages[n], x, y, this.anchor);
                x += 6;
              }
            }
    	break;
	    	case 3: 
	    		// цель игры
	    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
	            x = 20;
	            y = 61;
	            // Same row layout as the other pages, starting at x 20 and y 61.
	            String[] goalItems = { "zadaqa:", "pomestit(", "oba warika", "na krasnye", "kvadrat&", "odnovrmenno" };
	            for (i = 0; i < goalItems.length; i++)
	            {
	              for (int m = 0; m < goalItems[i].length(); m++)
	              {
	                char ch = goalItems[i].charAt(m);
	                for (int n = 0; n < this.fontChars.length; n++)
	                {
	                  if (ch == this.fontChars[n])
	                  {
	                    if(ch != ' ') g.drawImage(this.fontImages[n], x, y, this.anchor);                                                
	                    x += 6;                    
	                  }
	                }
	              }
	            
	              y += 12;
	              x = 20;
	            } 
	            str = "nazad#";            
	            x = 89;
	            y = 150;
	            for (i = 0; i < str.length(); i++)
	            {
	              char ch = str.charAt(i);
	              for (int n = 0; n < this.fontChars.length; n++)
	                if (ch == this.fontChars[n])
	              {
	                if (ch != ' ')
	                  g.drawImage(this.fontImages[n], x, y, this.anchor);
	                x += 6;
	              }
	            }
    		break;
	    	case 4: 
	    		// o igre
	    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
	            x = 20;
	            y = 61;
	            String[] infoItems = { "versi$  .", "razrabotqiki:", "i.ivanov", "p.petrov", "n.sidorov" };
	            for (i = 0; i < infoItems.length; i++)
	            {
	              for (int m = 0; m < infoItems[i].length(); m++)
	              {
	                char ch = infoItems[i].charAt(m);
	                for (int n = 0; n < this.fontChars.length; n++)
	                {
	                  if (ch == this.fontChars[n])
	                  {
	                    if(ch != ' ') g.drawImage(this.fontImages[n], x, y, this.anchor);                                                
	                    x += 6;                    
	                  }
	                }
	              }
	            
	              y += 12;
	              x = 20;
	            } 
	            
	            // The icon and the digit glyphs are placed at fixed coordinates over the text rows
	            // drawn above.
	            g.drawImage(this.iconImages[4], 20, 121, this.anchor);            
	            g.drawImage(this.digitImages[2], 82, 121, this.anchor);              
	            g.drawImage(this.digitImages[0], 89, 121, this.anchor);            
	            g.drawImage(this.digitImages[0], 96, 121, this.anchor);              
	            g.drawImage(this.digitImages[5], 103, 121, this.anchor);  
	            g.drawImage(this.digitImages[1], 61, 61, this.anchor);            
	            g.drawImage(this.digitImages[0], 73, 61, this.anchor);  
	            str = "nazad#";            
	            x = 89;
	            y = 150;
	            for (i = 0; i < str.length(); i++)
	            {
	              char ch = str.charAt(i);
	              for (int n = 0; n < this.fontChars.length; n++)
	                if (ch == this.fontChars[n])
	              {
	                if (ch != ' ')
	                  g.drawImage(this.fontImages[n], x, y, this.anchor);
	                x += 6;
	              }
	            }
	    		break;
		    case 5: // загрузка
		    		// Runs once per entry to state 5, since it sets loading back to true.
		    		if (!this.loading)
		    		{
			    		g.drawImage(this.iconImages[3], 0, 0, this.anchor);
			            x = 40;
			            str = "zagryzka";
			            for (int m = 0; m < str.length(); m++)
			            {
			              char ch = str.charAt(m);
			              for (int n = 0; n < this.fontChars.length; n++)
			                if (ch == this.fontChars[n])
			              {
			                if (ch != ' ')
			                  g.drawImage(this.fontImages[n], x, 92, this.anchor);
			                x += 6;
			              }
			            }
			              
			            // Sets running and starts another repaint thread so the following paints
			            // keep arriving.
			            this.running = true;
			            
			            try
			            {
			              this.thread = new Thread(this);
			              this.thread.start();
			            }
			            catch (Exception e) { }
			            // Restarts the counter that times the launch.
			            this.splashStep = 0;
			            this.loading = true;
			    		}	
			      
		            // Trace: the first paint leaves splashStep at 1, the next three take it to 4,
		            // and the fifth calls launchGame; those paints in between draw nothing new.
		            if (this.splashStep == 4) launchGame(); 
		            this.splashStep += 1;
		            break;
    		case 6:
    			switch (this.splashStep)
		        {
		          case 0:
		            // Only step 0 fills the background; steps 1 to 12 each add one image at a
		            // fixed spot without clearing.
		            g.setColor(108, 166, 209);
		            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		            g.drawImage(this.logoImages[0], 11, 57, this.anchor);
		            break;
		          case 1:
		        	  g.drawImage(this.logoImages[4], 11, 105, this.anchor);
		        	  break;
		          case 2:
		        	  g.drawImage(this.logoImages[5], 19, 106, this.anchor);
		        	  break;
		          case 3:
		        	  g.drawImage(this.logoImages[7], 30, 105, this.anchor);
		        	  break;
		          case 4:
		        	  g.drawImage(this.logoImages[3], 40, 106, this.anchor);
		        	  break;
		          case 5:
		        	  g.drawImage(this.logoImages[6], 51, 106, this.anchor);
		        	  break;
		          case 6:
		        	  g.drawImage(this.logoImages[1], 62, 106, this.anchor);
		        	  break;
		          case 7:
		        	  g.drawImage(this.logoImages[2], 73, 106, this.anchor);
		        	  break;
		          case 8:
		        	  g.drawImage(this.logoImages[7], 84, 105, this.anchor);
		        	  break;
		          case 9:
		        	  g.drawImage(this.logoImages[4], 94, 105, this.anchor);
		        	  break;
		          case 10:
		        	  g.drawImage(this.logoImages[8], 102, 106, this.anchor);
		        	  break;
		          case 11:
		        	  g.drawImage(this.logoImages[3], 113, 106, this.anchor);
		        	  break;
		          case 12:
		        	  g.drawImage(this.logoImages[9], 41, 87, this.anchor);
		           break;
		          // Steps 13 and 15 to 17 have no case and only advance the counter, so what is on
		          // screen stays up for those repaints.
		          case 14:
		            try
		            {
		              // The splash is loaded here rather than in the constructor; createGameScreen
		              // releases it at step 18.
		              this.splashImage = Image.createImage("/splash.aga");
		              g.drawImage(this.splashImage, 0, 0, this.anchor);
		            }
		            catch (Exception e) { }
		            break;
		          case 18:
		            // musicOn here comes from loadSettings or the constructor default.
		            if (this.musicOn) {
		              try
		              {
		                this.menuMusic.start();
		              }
		              catch (Exception e) { }
		            }
		            // createGameScreen must run before state 0 is shown, because launchGame later
		            // uses the screen it builds.
		            createGameScreen();
		            this.screenState = 0;
		            break;
		          case 19:
		            this.running = false;
		        }
		        this.splashStep += 1;
		        break;
    	}
    }

	    	private void loadSettings()
	    	  {
	    	    try
	    	    {
	    	      // true creates the store if it does not exist.
	    	      this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
	    	    }
	    	    catch (Exception e) { }
	    	    try
	    	    {
	    	      // If opening failed, recordStore is null, the exception is caught and
	    	      // recordCount stays 0.
	    	      this.recordCount = this.recordStore.getNumRecords();
	    	    }
	    	    catch (Exception e) { }
	    	    // A zero count writes the current flags, the constructor defaults unless changed,
	    	    // with level 0.
	    	    if (this.recordCount == 0)
	    	    {
	    	      saveSettings(0);
	    	    }
	    	    int i = 0;
	    	    boolean enabled;
	    	    try
	    	    {
	    	      // 50 bytes is room enough for the 5-byte records saveSettings writes.
	    	      byte[] data = new byte[50];
	    	      // The streams wrap this buffer once; getRecord overwrites the buffer in place,
	    	      // so each read sees the new record's bytes.
	    	      ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
	    	      DataInputStream dataIn = new DataInputStream(byteIn);

	    	      // Record IDs start at 1, matching the cases below.
	    	      for (i = 1; i <= this.recordStore.getNumRecords(); i++)
	    	      {
	    	        this.recordStore.getRecord(i, data, 0);
	    	        // A nonzero first byte reads as true.
	    	        enabled = dataIn.readBoolean();
	    	        // After the loop savedLevel holds the int of the last record read; if reading
	    	        // fails it keeps the value it had.
	    	        this.savedLevel = dataIn.readInt();
	    	        // Records 1, 2 and 3 map to music, sound and vibra; any further record would
	    	        // change only savedLevel.
	    	        switch (i)
	    	        {
	    	          case 1: 
	    	            if (enabled) { this.musicOn = true; break; }
	    	            this.musicOn = false;
	    	            break;
	    	          case 2: 
	    	            if (enabled) { this.soundOn = true; break; }
	    	            this.soundOn = false;
	    	            break;
	    	          case 3: 
	    	            if (enabled) { this.vibraOn = true; break; }
	    	            this.vibraOn = false;
	    	            break;
	    	        }
	    	        // With no mark set, reset returns the stream to position 0, so the next record
	    	        // is read from its first byte.
	    	        byteIn.reset();
	    	      }
	    	      byteIn.close();
	    	      dataIn.close();
	    	    }
	    	    catch (Exception e) { }
	    	    try
	    	    {
	    	      this.recordStore.closeRecordStore();
	    	    }
	    	    catch (Exception e) { }
	    	  }
  	  

	    	@Override
	    	public final void run() {
	    	    try
	    	    {
	    	      while (this.running)
	    	      {
	    	        // Always requests the full 128x160 area.
	    	        repaint(0, 0, this.canvasWidth, this.canvasHeight);
	    	        Thread.sleep(this.frameDelay);
	    	      }
	    	    } 
	    	    catch (Exception e) { }
	    	  }
	    	  
	    	  /**
	    	   * Stops and releases the menu player and sets it to null. It then hands the saved
	    	   * level, the vibra and sound flags and the game player to the game screen and makes
	    	   * that screen current. Setting running to false ends the repaint loop, and
	    	   * screenState 0 means the menu shows if this canvas is displayed again.
	    	   */
	    	  private void launchGame()
	    	  {
	    	    try
	    	    {
	    	      if (this.menuMusic != null)
	    	      {
	    	        this.menuMusic.stop();
	    	        this.menuMusic.realize();
	    	        this.menuMusic.deallocate();
	    	        this.menuMusic = null;
	    	        // Runs only when the menu player existed and every earlier call in this block
	    	        // succeeded.
	    	        this.gameMusic.prefetch();
	    	      }
	    	    }
	    	    catch (Exception e) { }
	    	    // gameScreen is built at splash step 18, and state 5 is reached only from the
	    	    // menu, which starts after that step.
	    	    this.gameScreen.startGame(this.savedLevel, this.vibraOn, this.soundOn, this.gameMusic);
	    	    Stripmaze.display.setCurrent(this.gameScreen);
	    	    this.screenState = 0;
	    	    this.running = false;
	    	  }
	    	  
	    	  /**
	    	   * Rewrites the whole store as three 5-byte records, one per entry in settings: a
	    	   * boolean (1 byte), then level as an int (4 bytes), so the same level is stored
	    	   * three times. Deleting the store first keeps the record IDs at 1, 2 and 3, which
	    	   * loadSettings depends on.
	    	   */
	    	  public final void saveSettings(int level)
	    	  {
	    	    // The index order here sets the record order: 1 music, 2 sound, 3 vibra.
	    	    this.settings[0] = this.musicOn;
	    	    this.settings[1] = this.soundOn;
	    	    this.settings[2] = this.vibraOn;
	    	    this.savedLevel = level;
	    	    try
	    	    {
	    	      // A failure here, such as no store existing yet, is ignored.
	    	      RecordStore.deleteRecordStore(this.recordStoreName);
	    	    }
	    	    catch (Exception e) { }
	    	    try
	    	    {
	    	      this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
	    	    }
	    	    catch (Exception e) { }
	    	    try
	    	    {
	    	      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	    	      DataOutputStream dataOut = new DataOutputStream(byteOut);
	    	      for (int i = 0; i < this.settings.length; i++)
	    	      {
	    	        // Example: music on with level 3 gives the bytes 1, 0, 0, 0, 3, since writeInt
	    	        // is big-endian.
	    	        dataOut.writeBoolean(this.settings[i]);
	    	        dataOut.writeInt(level);
	    	        dataOut.flush();
	    	        byte[] data = byteOut.toByteArray();

	    	        this.recordStore.addRecord(data, 0, data.length);
	    	        // Without this reset the second record would carry 10 bytes and the third 15.
	    	        byteOut.reset();
	    	      }
	    	      byteOut.close();
	    	      dataOut.close();
	    	    }
	    	    catch (Exception e) { }
	    	    try
	    	    {
	    	      // Closing here is why loadSettings opens the store again rather than reusing it.
	    	      this.recordStore.closeRecordStore();
	    	    }
	    	    catch (Exception e) { }
	    	  }
}
