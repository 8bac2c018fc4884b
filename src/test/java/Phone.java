/*
 * Starts JokoSoko in MicroEmulator's headless runner, with in-memory record stores and the
 * properties of JokoSoko.jad, then acts like a player: it chooses main menu items, presses
 * direction keys and polls the display until a screen appears or leaves. Every wait polls with 50
 * ms sleeps and gives up silently, returning the current screen for the caller to assert on.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 测试助手：像模拟器那样启动 MIDlet，再像玩家那样按键和选菜单
class Phone
{
    //启动 MIDlet，等到闪屏出现
    static JokoSoko start() throws Exception
    {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "JokoSoko.jad",
                "JokoSoko" });
        JokoSoko midlet = (JokoSoko) MIDletBridge.getCurrentMIDlet();
        // Polls for up to 100 × 50 ms = 5 s for splashCanvas and returns anyway on timeout.
        for (int i = 0; i < 100 && midlet.splashCanvas == null; i++)
        {
            Thread.sleep(50);
        }
        return midlet;
    }

    //启动并按一个键跳过闪屏，回到主菜单
    static JokoSoko startAtMenu() throws Exception
    {
        JokoSoko midlet = start();
        waitFor(midlet, midlet.splashCanvas);
        // Any key skips the splash; 0 stands for "some key".
        midlet.splashCanvas.keyPressed(0);
        waitFor(midlet, midlet.mainMenu);
        return midlet;
    }

    //等模拟器显示某个屏幕，返回当前屏幕
    static Displayable waitFor(JokoSoko midlet, Displayable screen) throws InterruptedException
    {
        return waitUntil(midlet, screen, true);
    }

    //等模拟器换下某个屏幕，返回当前屏幕
    static Displayable waitAway(JokoSoko midlet, Displayable screen) throws InterruptedException
    {
        return waitUntil(midlet, screen, false);
    }

    private static Displayable waitUntil(JokoSoko midlet, Displayable screen, boolean shown)
            throws InterruptedException
    {
        // Stops as soon as the screen is shown (or gone), or after 200 × 50 ms = 10 s, without
        // failing.
        for (int i = 0; i < 200 && (midlet.display.getCurrent() == screen) != shown; i++)
        {
            Thread.sleep(50);
        }
        return midlet.display.getCurrent();
    }

    //在主菜单选中一项并按下
    static void choose(JokoSoko midlet, String item)
    {
        List menu = midlet.mainMenu;
        for (int i = 0; i < menu.size(); i++)
        {
            // When no item matches, the current selection is kept and SELECT still fires on it.
            if (menu.getString(i).equals(item))
            {
                menu.setSelectedIndex(i, true);
            }
        }
        midlet.commandAction(List.SELECT_COMMAND, menu);
    }

    //按方向键：U 上，D 下，L 左，R 右
    static void keys(GameBoard board, String moves)
    {
        int[] actions = { GameCanvas.UP, GameCanvas.DOWN, GameCanvas.LEFT, GameCanvas.RIGHT };
        for (int i = 0; i < moves.length(); i++)
        {
            // Each letter indexes actions through "UDLR", and getKeyCode turns the action into the
            // device key that keyPressed maps back; a letter outside UDLR gives index -1 and
            // throws.
            board.keyPressed(board.getKeyCode(actions["UDLR".indexOf(moves.charAt(i))]));
        }
    }
}
