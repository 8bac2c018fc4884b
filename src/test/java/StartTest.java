/*
 * Checks startup: the loading form with its gauge comes first, then the splash canvas, which stays
 * for at least 2 s before giving way to the six-item main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Gauge;

import org.junit.Test;

public class StartTest
{
    //载入窗口和进度条，闪屏，3 秒后主菜单
    @Test
    public void startShowsSplashThenMainMenu() throws Exception
    {
        JokoSoko midlet = Phone.start();
        assertEquals("载入中...", midlet.loadingForm.getTitle());
        assertSame(midlet.progressGauge, midlet.loadingForm.get(0));
        assertSame(midlet.splashCanvas, Phone.waitFor(midlet, midlet.splashCanvas));
        // Two seconds in, the splash must still be up; the menu must then appear within the 10 s
        // wait.
        Thread.sleep(2000);
        assertSame(midlet.splashCanvas, midlet.display.getCurrent());
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
        assertEquals("JokoSoko", midlet.mainMenu.getTitle());
        assertEquals(6, midlet.mainMenu.size());
        assertEquals("新的游戏", midlet.mainMenu.getString(0));
        assertEquals("游戏关于", midlet.mainMenu.getString(5));
    }
}
