/*
 * Checks the menu screens of JokoSoko on a headless MicroEmulator. Each test starts at the main
 * menu through Phone, sends commands through commandAction as the device would, and waits for
 * display.getCurrent to reach the expected screen. The tests cover continue, unlocking difficulty
 * through the paid SMS, high scores, the sound switch, help and about, exit through the send-score
 * form, loading scores from the record store, and pause and resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

public class MenuTest
{
    /**
     * Tests that set the static paid flag would otherwise leave later tests able to send.
     */
    @After
    public void unpaid()
    {
        org.microemu.cldc.sms.Connection.paid = false;
    }

    //继续游戏回到离开时的棋盘
    @Test
    public void continueGameReturnsToBoard() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "新的游戏");
        // One R on level 1 moves the player from column 1 to column 2; continue must keep that
        // state and not reload the level.
        Phone.keys(midlet.board, "R");
        midlet.commandAction(midlet.backCommand, midlet.board);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
        Phone.choose(midlet, "继续游戏");
        assertSame(midlet.board, Phone.waitFor(midlet, midlet.board));
        assertEquals(1, midlet.board.steps);
        assertEquals(Tile.TYPE_SPRITE, midlet.board.grid[2][2].type);
    }

    //未解锁时确定进入解锁窗口，未付费仍锁着，返回到主菜单；付费后解锁，选的难度成为新游戏的级别
    @Test
    public void difficultyAndUnlock() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "游戏难度");
        assertSame(midlet.difficultyMenu, Phone.waitFor(midlet, midlet.difficultyMenu));
        // While locked, OK opens lockedForm and does not choose a level.
        midlet.commandAction(midlet.okCommand, midlet.difficultyMenu);
        assertSame(midlet.lockedForm, Phone.waitFor(midlet, midlet.lockedForm));
        // Unpaid, continue fails to send and lockedForm stays current; back leads to the main
        // menu.
        midlet.commandAction(midlet.continueCommand, midlet.lockedForm);
        midlet.commandAction(midlet.backCommand, midlet.lockedForm);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
        Phone.choose(midlet, "游戏难度");
        midlet.commandAction(midlet.okCommand, midlet.difficultyMenu);
        assertSame(midlet.lockedForm, Phone.waitFor(midlet, midlet.lockedForm));

        org.microemu.cldc.sms.Connection.paid = true;
        // A paid continue unlocks and returns to the difficulty list; index 4 is level 5, which
        // the next new game loads.
        midlet.commandAction(midlet.continueCommand, midlet.lockedForm);
        assertSame(midlet.difficultyMenu, Phone.waitFor(midlet, midlet.difficultyMenu));
        midlet.difficultyMenu.setSelectedIndex(4, true);
        midlet.commandAction(midlet.okCommand, midlet.difficultyMenu);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
        Phone.choose(midlet, "新的游戏");
        assertEquals(5, midlet.board.level);
    }

    //高分榜是十行的提示，没有成绩的是 9999，然后回到主菜单
    @Test
    public void highScores() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        BoardTest.playLevelOne(midlet);
        midlet.commandAction(midlet.backCommand, midlet.titleForm);
        Phone.waitFor(midlet, midlet.mainMenu);
        Phone.choose(midlet, "高分榜");
        // The high scores come as an Alert that replaces the menu, so the test waits for the menu
        // to go away and takes whatever screen is current.
        Alert alert = (Alert) Phone.waitAway(midlet, midlet.mainMenu);
        String[] lines = alert.getString().split("\n");
        assertEquals(10, lines.length);
        // Level 1 was finished in 3 steps; a level with no record shows 9999.
        assertEquals("难度 1 : 3 步", lines[0]);
        assertEquals("难度 10 : 9999 步", lines[9]);
        // The Alert goes away by itself and the menu comes back.
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
    }

    //声音项的文字切换，位置 3，有“继续游戏”时是 4；棋盘按开关放音乐
    @Test
    public void soundSwitch() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        // With no continue item the sound item sits at index 3; choosing it flips both its label
        // and board.soundEnabled.
        Phone.choose(midlet, "声音 开");
        assertEquals("声音 关", midlet.mainMenu.getString(3));
        assertFalse(midlet.board.soundEnabled);
        Phone.choose(midlet, "新的游戏");
        Phone.waitFor(midlet, midlet.board);
        // The sleep gives showNotify time to run; with sound off it must not start the music.
        Thread.sleep(300);
        assertTrue(midlet.board.music.player.getState() != Player.STARTED);
        midlet.commandAction(midlet.backCommand, midlet.board);
        Phone.waitFor(midlet, midlet.mainMenu);
        Phone.choose(midlet, "声音 关");
        // After a new game the continue item at index 0 pushes the sound item to index 4.
        assertEquals("声音 开", midlet.mainMenu.getString(4));
        assertTrue(midlet.board.soundEnabled);
        Phone.choose(midlet, "继续游戏");
        Phone.waitFor(midlet, midlet.board);
        Thread.sleep(300);
        // With sound back on, showing the board again through continue starts the music.
        assertEquals(Player.STARTED, midlet.board.music.player.getState());
        midlet.commandAction(midlet.backCommand, midlet.board);
        Phone.waitFor(midlet, midlet.mainMenu);
        midlet.board.music.play(false);//循环过的音乐只播一次（0.5 秒）
        // 1.5 s is three times the music's length, so playback must have ended unless the music
        // still loops.
        Thread.sleep(1500);
        assertTrue(midlet.board.music.player.getState() != Player.STARTED);
    }

    //帮助从主菜单和棋盘打开，返回原处；关于说出名称和版本
    @Test
    public void helpAndAbout() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "游戏帮助");
        assertSame(midlet.helpForm, Phone.waitFor(midlet, midlet.helpForm));
        assertTrue(((StringItem) midlet.helpForm.get(0)).getText().startsWith("JokoSoko 推箱子游戏。"));
        midlet.commandAction(midlet.backCommand, midlet.helpForm);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));

        Phone.choose(midlet, "新的游戏");
        // Help opened from the board must return to the board, not to the menu.
        midlet.commandAction(midlet.helpCommand, midlet.board);
        assertSame(midlet.helpForm, Phone.waitFor(midlet, midlet.helpForm));
        midlet.commandAction(midlet.backCommand, midlet.helpForm);
        assertSame(midlet.board, Phone.waitFor(midlet, midlet.board));

        midlet.commandAction(midlet.backCommand, midlet.board);
        Phone.choose(midlet, "游戏关于");
        assertSame(midlet.aboutForm, Phone.waitFor(midlet, midlet.aboutForm));
        String about = ((StringItem) midlet.aboutForm.get(0)).getText();
        assertTrue(about, about.startsWith("JokoSoko, 版本号： 1.0.0"));
        midlet.commandAction(midlet.backCommand, midlet.aboutForm);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
    }

    //退出先到发送成绩窗口，未付费的继续留在窗口，退出结束 MIDlet
    @Test
    public void exitThroughSendScoreForm() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        // Exit first shows sendScoreForm; an unpaid continue there fails to send and leaves the
        // form current, and exit from it ends the MIDlet, so MIDletBridge no longer reports it.
        midlet.commandAction(midlet.exitCommand, midlet.mainMenu);
        assertSame(midlet.sendScoreForm, Phone.waitFor(midlet, midlet.sendScoreForm));
        midlet.commandAction(midlet.continueCommand, midlet.sendScoreForm);
        assertSame(midlet.sendScoreForm, midlet.display.getCurrent());
        midlet.commandAction(midlet.exitCommand, midlet.sendScoreForm);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    //loadScores 读出十条记录的高分榜，新的高分榜填满 9999
    @Test
    public void scoresKept() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        RecordStore store = RecordStore.openRecordStore("高分榜", false);
        // Overwrites the ten records made at start with 11, 22, ... 110.
        for (int i = 1; i < 11; i++)
        {
            store.setRecord(i, JokoSoko.encodeScore(i * 11), 0, 2);
        }
        store.closeRecordStore();
        midlet.loadScores();
        midlet.loadScores();//再启动一次，高分榜还在
        assertEquals(11, JokoSoko.scores[0]);
        assertEquals(110, JokoSoko.scores[9]);

        // With the store deleted, loadScores recreates it and fills every level with 9999.
        RecordStore.deleteRecordStore("高分榜");
        midlet.loadScores();
        assertEquals(9999, JokoSoko.scores[0]);
        assertEquals(9999, JokoSoko.scores[9]);

        //打不开高分榜（存储已满）时载入照常走完
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Every method of this RecordStoreManager throws RecordStoreFullException.
        final Object full = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RecordStoreManager.class },
                (proxy, method, args) -> {
                    throw new RecordStoreFullException();
                });
        // The emulator proxy forwards every call to the real emulator except
        // getRecordStoreManager, so only record store access fails.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? full
                        : method.invoke(emulator, args)));
        try
        {
            midlet.loadScores();
        }
        finally
        {
            // Restores the real emulator even if loadScores throws, so later tests get working
            // storage.
            MIDletBridge.setMicroEmulator(emulator);
        }
        assertEquals(9999, JokoSoko.scores[9]);
    }

    //暂停后恢复，原来的屏幕回来
    @Test
    public void pauseAndResume() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "新的游戏");
        midlet.commandAction(midlet.helpCommand, midlet.board);
        assertSame(midlet.helpForm, Phone.waitFor(midlet, midlet.helpForm));
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Calls pauseApp and then startApp as the emulator would; the screen shown before the
        // pause, helpForm, must come back.
        access.pauseApp();
        access.startApp();
        assertSame(midlet.helpForm, Phone.waitFor(midlet, midlet.helpForm));
    }
}
