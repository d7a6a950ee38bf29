/*
 * Drives the applet through a fake browser host and checks its size, its item arrays, its hover
 * states, the pages it opens and what it paints. Each test fills the parameter map, calls init to
 * wire the proxy host and a frame, then sends mouse events straight to the applet and reads its
 * fields. Tests that call start also run its animation thread. They pace themselves by the count
 * of status lines that thread reports, with a fifteen-second cap, and stop the applet in a finally
 * block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Runs the applet as its host would, under Xvfb. The host is a stand-in written here: one proxy
 * serves as the applet's stub and context, with parameters from a map, the project's root as the
 * document base, images through Toolkit, and the documents and status lines it is given recorded.
 */
public class ABCMenuManTest
{
    /**
     * Read by the proxy during init, so tests change entries before they call init.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Both lists are filled from the applet's thread and read from the test thread, so the helpers
     * lock each list on access.
     */
    List<URL> shown = new ArrayList<>();
    List<String> statuses = new ArrayList<>();
    URL documentBase;
    ABCMenuMan applet = new ABCMenuMan();

    public ABCMenuManTest() throws Exception
    {
        documentBase = new File("").getAbsoluteFile().toURI().toURL();
        String[] pairs = { "timingValue", "100", "noItems", "4", "aniMenu", "web/animenu.gif",
            "copyright", "", "title1", "Home", "title2", "__Sub", "link2", "sub/page.html",
            "title3", "*", "title4", "Last" };
        // The array alternates key and value, so each step of two stores one parameter.
        for (int i = 0; i < pairs.length; i += 2) { params.put(pairs[i], pairs[i + 1]); }
    }

    void init()
    {
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getParameter": return params.get(args[0]);
                    case "getDocumentBase": return documentBase;
                    // Answering with the proxy itself lets one object act as both stub and
                    // context.
                    case "getAppletContext": return proxy;
                    case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
                    case "showDocument": synchronized (shown) { shown.add((URL) args[0]); } return null;
                    case "showStatus": synchronized (statuses) { statuses.add((String) args[0]); } return null;
                    // Every other call answers null.
                    default: return null;
                }
            });
        applet.setStub((AppletStub) host);
        Frame frame = new Frame();
        frame.add(applet);
        // Makes the frame and the applet displayable before init runs, as they would be inside a
        // page.
        frame.addNotify();
        applet.init();
    }

    void mouse(int id, int y)
    {
        // The event has x fixed at 10, no modifiers and a click count of one, and dispatchEvent
        // handles it on the calling thread, so tests can assert straight after.
        applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, 10, y, 1, false));
    }

    int statusCount()
    {
        synchronized (statuses) { return statuses.size(); }
    }

    URL lastShown()
    {
        // Called only after at least one document was shown, since an empty list would throw here.
        synchronized (shown) { return shown.get(shown.size() - 1); }
    }

    @Test
    public void startUpSizesTheAppletAndBlanksStarRows()
    {
        init();
        // Four rows in 96 pixels gives 24 per row, which the mouse positions below rely on.
        assertEquals(new Dimension(150, 96), applet.getSize());
        // Title 3 was given as "*" and is expected to read as two spaces.
        assertEquals("  ", applet.itemTitles[2]);
    }

    @Test(expected = NumberFormatException.class)
    public void startUpStopsOnANonNumericItemCount()
    {
        params.put("noItems", "four");
        init();
    }

    @Test
    public void hoverLightsTheRowUnderTheMouseAndLeavingFadesIt()
    {
        init();
        mouse(MouseEvent.MOUSE_MOVED, 5);
        mouse(MouseEvent.MOUSE_MOVED, 50);
        // y=50 falls in row 2 (50 / 24 = 2), which is lit, while row 0, left by the first move, is
        // fading.
        assertEquals(1, applet.itemStates[2]);
        assertEquals(2, applet.itemStates[0]);

        mouse(MouseEvent.MOUSE_MOVED, 500);
        // y=500 lies below every row, yet the last row, index 3, counts as hovered.
        assertEquals(3, applet.hoveredItem);
        assertEquals(1, applet.itemStates[3]);

        mouse(MouseEvent.MOUSE_EXITED, 500);
        assertEquals(2, applet.itemStates[3]);
        assertEquals(-1, applet.hoveredItem);
    }

    @Test
    public void aRowLitWhileTheAnimationAdvancesItsFadeStaysLit() throws Exception
    {
        params.put("timingValue", "0");
        init();
        applet.start();
        try
        {
            long end = System.currentTimeMillis() + 15000;
            // The first status line shows that the animation thread is running.
            while (statusCount() == 0 && System.currentTimeMillis() < end) { Thread.sleep(50); }
            // Each move lights one row and sets the other fading, two ticks pass, and the lit row
            // must still be lit.
            for (int k = 0; k < 20000; k++)
            {
                // y alternates between 5 and 29, which are rows 0 and 1.
                mouse(MouseEvent.MOUSE_MOVED, 5 + 24 * (k % 2));
                int ticks = statusCount() + 2;
                // Once the deadline passes, this wait ends at once and the assertion runs without
                // waiting.
                while (statusCount() < ticks && System.currentTimeMillis() < end) { Thread.onSpinWait(); }
                assertEquals(1, applet.itemStates[k % 2]);
            }
        }
        finally
        {
            applet.stop();
        }
    }

    @Test
    public void rowsFadeBackAndClicksOpenLinksOnceThePauseIsOver() throws Exception
    {
        init();
        applet.start();
        try
        {
            // y=30 is row 1, whose link is sub/page.html, yet this click, made before any status
            // line, must open a page on another host.
            mouse(MouseEvent.MOUSE_PRESSED, 30);
            assertEquals(1, shown.size());
            assertNotEquals(documentBase.getHost(), lastShown().getHost());

            long end = System.currentTimeMillis() + 15000;
            while (statusCount() == 0 && System.currentTimeMillis() < end) { Thread.sleep(50); }
            assertTrue(statuses.get(0).endsWith(" has FREE Java Applets!"));

            mouse(MouseEvent.MOUSE_MOVED, 5);
            mouse(MouseEvent.MOUSE_MOVED, 30);
            // Each tick shows the status, then advances the fades, then sleeps: half a tick after
            // the seventh status line since the fade began, seven ticks have advanced it.
            int ticks = statusCount() + 7;
            while (statusCount() < ticks && System.currentTimeMillis() < end) { Thread.sleep(5); }
            Thread.sleep(50);
            // Row 0 has faded all the way to 0, while row 1, still under the mouse, stays lit.
            assertEquals(0, applet.itemStates[0]);
            assertEquals(1, applet.itemStates[1]);

            mouse(MouseEvent.MOUSE_PRESSED, 30);
            // After the pause, the same click opens row 1's own link, resolved against the
            // document base.
            assertEquals(new URL(documentBase, "sub/page.html"), lastShown());
        }
        finally
        {
            applet.stop();
        }
    }

    @Test
    public void paintDrawsNothingWhenTheCopyrightDoesNotMatch()
    {
        params.put("copyright", "http://elsewhere.example");
        init();
        BufferedImage image = new BufferedImage(150, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.red);
        // The canvas is filled red first, so any pixel the applet drew would differ from red.
        g.fillRect(0, 0, 150, 96);
        applet.paint(g);
        for (int x = 0; x < 150; x++)
        {
            for (int y = 0; y < 96; y++) { assertEquals(Color.red.getRGB(), image.getRGB(x, y)); }
        }
    }
}
