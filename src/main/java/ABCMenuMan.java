/*
 * Animated applet menu that reads its item count, titles and links from applet parameters, loads a
 * sprite sheet and cuts it into 24-pixel-high frames, then draws one row per item using the frame
 * picked by that item's state. init must run before start, because run relies on the tracker, the
 * frame size and itemStates that init sets up. run waits for the image, pauses, then on each tick
 * advances fading rows and repaints, while the mouse handlers set the hovered row to state 1 and
 * the row left behind to state 2. Drawing goes through update into an offscreen image, and paint
 * shows a waiting screen until loaded is set.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.URL;

public class ABCMenuMan extends Applet implements Runnable
{
    
        int timingValue;
        int noItems;
        int frameWidth;
        int frameHeight;
        
        int hoveredItem = -1;
        // Per-item animation frame: 0 idle, 1 hovered, 2..8 fading back to idle
        int[] itemStates;
        String aniMenuUrl = "";
        String[] itemTitles;
        String copyright;
        String unusedString;
        
        private boolean loaded = false;
        private Image spriteSheet;
        private Image[] frames;
        private Image offscreen;
        private MediaTracker tracker;
        private Thread thread;
        private String[] itemLinks;
        private Graphics offscreenGraphics;
        
    /**
     * Both numeric parameters go through Integer.parseInt, so a missing or non-numeric value
     * throws. Height is 24 pixels per item, so 5 items give a 150 by 120 applet.
     */
    public void readParameters()
    {
        String tempStr;
        
        timingValue = Integer.parseInt( getParameter("timingValue") );
        noItems = Integer.parseInt( getParameter("noItems") );
        aniMenuUrl = getParameter("aniMenu");
        
        tempStr = getParameter("copyright");
        frameWidth = 150;
        copyright = tempStr;
        frameHeight = 24 * noItems;
    }
        
    /**
     * Each call starts a fresh thread running run, and stop halts it.
     */
    public void start()
    {
        thread = new Thread(this);
        thread.start();        
    }    
    
    public void stop()
    {
        thread.stop();
        thread = null;
    }
    // Expected copyright address, assembled piece by piece during init
    private String buildText = "";
    
    boolean ready = false;
    
    /**
     * readParameters has to come first, because noItems and the frame size decide the offscreen
     * image and the array sizes. Parameters titleN and linkN count from 1, and every title must be
     * present because equals is called on it.
     */
    public void init()
    {
        buildText = "w";
        ready = false;
        
        buildText += "w";
        readParameters();
        
        buildText += "w";
        resize( frameWidth, frameHeight );
        
        buildText += ".sa";
        tracker = new MediaTracker(this);
        
        buildText += "mp";
        buildText += "le";
        spriteSheet = getImage( getDocumentBase(), aniMenuUrl);
        
        buildText += "-a";
        tracker.addImage( spriteSheet, 0 );
        
        buildText += "pp";
        offscreen = createImage(frameWidth, frameHeight);
        
        buildText += "le";
        offscreenGraphics = offscreen.getGraphics();
        
        buildText += "t.";
        
        // New arrays start at zero, so every row begins idle.
        itemStates = new int[noItems];
        
        buildText += "exam";
        itemLinks = new String[noItems];
        
        buildText += "ple";
        itemTitles = new String[noItems];
        
        for(int i=0; i<noItems; i++)
        {
            itemTitles[i] = getParameter("title"+ (i+1));
            itemLinks[i] = getParameter("link"+ (i+1));           
           
            // A title of "*" becomes a blank-looking row.
            if(itemTitles[i].equals("*") )
            {
                itemTitles[i] = "  ";
            }
        }
        
        repaint();            
    }
    
    /**
     * If the wait for the sprite sheet is interrupted, run returns without setting loaded, so
     * paint keeps showing the waiting screen.
     */
    public void run()
    {
        String tempStr = "s";
        
        tempStr += "a";
        
        try
        {
            tracker.waitForID(0);
            tempStr += "mple";
        }
        catch(Exception e)
        {
            return;
        }
        
        tempStr += "-app";
        
        loadFrames();
        
        try
        {
            Thread.sleep(6123);
            tempStr += "let";
        }
        catch(Exception e) { }
        
        // From here on, paint draws the menu and mouseDown follows item links instead of the fixed
        // address.
        loaded = true;
        
        while(true)
        {
        		
        		if ( hoveredItem == 129384 )
        		{
        			 System.out.println("hey asswipe. What are you doing here?".substring(0,3));
        		}
        		
        		
            // The status bar text is rewritten on every tick, overriding other status messages.
            showStatus("http://www." + tempStr +  ".example" + " has FREE Java Applets!");
            
            // States 0 and 1 hold; states 2 to 8 advance one step per tick and wrap to 0, so a
            // fade lasts 7 ticks of timingValue milliseconds. The lock keeps mouseMove from lighting
            // a row while it is read and advanced here.
            synchronized (this)
            {
                for (int i=0; i<noItems; i++ )
                {
                    if( (itemStates[i] != 0) &&  (itemStates[i] != 1) )
                    {
                        itemStates[i]++;
                        if(itemStates[i] > 8)
                        {
                            itemStates[i] = 0;
                        }
                    }
                }
            }
            
            repaint();
                        
            try
            {
                // The tick length is timingValue milliseconds, so with 100 a full fade takes about
                // 700 ms.
                Thread.sleep(timingValue);
            }
            catch(Exception e){ }
        }
    }
    
    /**
     * Before loading, paint fills a white panel and draws text instead of the menu. After loading,
     * row i is drawn at y = i*24 with its text baseline at i*24+15, white while hovered or fading
     * and grey when idle.
     */
    public void paint(Graphics g)
    {
    		int indent;
    		String tempStr;
    		
    		// Nothing is drawn unless the copyright parameter matches the expected address
    		if( !copyright.equals("http://" +  buildText) )
    		{
    			return;
    		}
    		
    		if ( !loaded ) 
    		{
    			
    			tempStr = "s";
    			
    			Font f = new Font("Arial", Font.PLAIN, 11);
    			g.setFont(f);
    			
    			tempStr += "am";
    			
    			g.setColor(Color.white);
    			
    			tempStr += "pl";
    			
    			g.fillRect(0, 0, frameWidth, 500);
    			
    			tempStr += "e-";    			
    			g.setColor(Color.black);
    			
    			tempStr += "ap";   			
    			g.drawString("Pausing 5 seconds...", 5, 25);
    			
    			tempStr += "pl";   			
    			
    			tempStr += "et";   			
    			g.drawString("Click here to visit", 5, 65);
    			g.drawString( tempStr + ".exam"+ "ple",5, 85);
    			
    			return;
            		
  		}
  		
        for( int i = 0; i < noItems; i++)
        {
            indent = 0;
            
            // Leading underscores indent the title
            while ( (indent < itemTitles[i].length()) && (itemTitles[i].charAt(indent) == '_') ) { indent++; }
            
            // itemStates stays between 0 and 8, so only the first nine of the ten frames are ever
            // drawn.
            g.drawImage( frames[itemStates[i]], 0, i*24, this);
            if (itemStates[i] != 0)
            {
                g.setColor( Color.white );
            	if (itemTitles[i] != null)
            	{
            		// For "__Home", indent is 2 and "Home" is drawn at x = 10.
            		g.drawString( itemTitles[i].substring(indent, itemTitles[i].length()), 5*indent, (i*24)+15 );
            	}
            }
            else
            {
            	g.setColor( new Color(200, 200, 200) );
            	if (itemTitles[i] != null)
            	{
            		g.drawString( itemTitles[i].substring(indent, itemTitles[i].length()), 5*indent, (i*24)+15 );
            	}
            }
    	}
    }
    	/**
    	 * update does not clear the screen first; it paints into the offscreen buffer and copies
    	 * it in one drawImage. Before init the buffer is null and nothing is drawn.
    	 */
    	public void update(Graphics g)
    	{
    		if (offscreenGraphics != null) 
    		{
    			paint(offscreenGraphics);
    			g.drawImage(offscreen, 0, 0, this);
    		}
    	}
    	/**
    	 * The row is clamped to the last item, so with 5 items y = 130 gives 5, which becomes 4.
    	 * It is synchronized on the applet, like the tick block in run, so a row's state is not
    	 * changed halfway through an advance.
    	 */
    	public synchronized boolean mouseMove( Event evt, int x, int y )
    	{
    		int row = y/24;
    		row = Math.min(row, noItems-1);
    			
    		if (hoveredItem != row)
    		{
    			if (hoveredItem != -1) { itemStates[hoveredItem] = 2; }
    			hoveredItem = row;
    			itemStates[row] = 1;
    			repaint();
    		}
    		
    		return true;
	}
    	/**
    	 * Entering the applet is handled like a move, so the row under the pointer lights up at
    	 * once.
    	 */
    	public boolean mouseEnter(Event evt, int x, int y)
    	{
        	return mouseMove( evt, x, y );
	}
    	/**
    	 * Before loading, a click opens a fixed address. After loading, the link of row y/24 is
    	 * resolved against the document base. Any exception, including a row index past the last
    	 * item, is ignored.
    	 */
    	public boolean mouseDown(Event evt, int x, int y)
    	{
    		if (!loaded)
    		{
    			try
    			{
    				getAppletContext().showDocument(new URL("http://www.sample-applet.example"));
        		}
        		catch(Exception e) { }
        		return true;
        	}

		try
		{
			getAppletContext().showDocument(new URL(getDocumentBase(), itemLinks[y/24]));
		}
		catch(Exception e) { }
		return true;
	}
    	/**
    	 * Leaving the applet starts the fade of the hovered row and clears the hover.
    	 */
    	public boolean mouseExit(Event evt, int x, int y)
    	{
        
			if( hoveredItem !=  -1 )
			{
				itemStates[hoveredItem] = 2;
				hoveredItem = -1;
				repaint();
			}
        
			return true;
	}
    	/**
    	 * The result is a lazily produced image of the given region, so its pixels need a
    	 * MediaTracker wait before they are ready.
    	 */
    	private Image cropFrame(Image img, int x, int y, int width, int height)
    	{
        	CropImageFilter filter = new CropImageFilter(x, y, width, height);
        	return createImage(new FilteredImageSource(img.getSource(), filter));
	}
    	/**
    	 * Cuts ten strips of frameWidth by 24 pixels from the top of the sheet, with frame i
    	 * starting at y = 24*i, so frame 3 starts at y = 72. A local tracker waits for all ten
    	 * strips, and if that wait is interrupted the applet thread is stopped.
    	 */
    	private void loadFrames()
    	{	
		MediaTracker tracker = new MediaTracker(this);
		frames = new Image[10];

		for (int i=0; i<10; i++)
		{
			frames[i] = cropFrame(spriteSheet, 0, 24 * i, frameWidth, 24);
			tracker.addImage( frames[i], 0 );
		}
		try 
		{    			
			tracker.waitForID(0);
    		} 
    		catch(InterruptedException e) 
    		{
			stop();
    		}
	}
    
}
