/*
 * Drives the game through Phone on a headless MicroEmulator: the tests press keys on midlet.board,
 * check grid, steps, direction, scores and the record store, and follow the screens shown after a
 * level ends. Whether continue after a finished level reaches the next level depends on the static
 * paid flag of the SMS connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class BoardTest
{
    /**
     * paid is static and shared by all tests, so it is cleared after each one and later tests
     * start unpaid.
     */
    @After
    public void unpaid()
    {
        org.microemu.cldc.sms.Connection.paid = false;
    }

    //新的游戏，用 3 步走完第 1 关，等到 titleForm
    static void playLevelOne(JokoSoko midlet) throws InterruptedException
    {
        Phone.choose(midlet, "新的游戏");
        // On level 1, "RRR" walks once and then pushes the box twice onto the goal at column 5,
        // which ends the level.
        Phone.keys(midlet.board, "RRR");
        // Screen changes reach display.getCurrent later, so the helper polls instead of checking
        // once.
        assertSame(midlet.titleForm, Phone.waitFor(midlet, midlet.titleForm));
    }

    //新的游戏显示第 1 关，“继续游戏”只加一次
    @Test
    public void newGameShowsLevelAndAddsContinueOnce() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "新的游戏");
        assertSame(midlet.board, Phone.waitFor(midlet, midlet.board));
        assertEquals(1, midlet.board.level);
        // The first new game inserts the continue item at index 0.
        assertEquals("继续游戏", midlet.mainMenu.getString(0));
        midlet.commandAction(midlet.backCommand, midlet.board);
        Phone.choose(midlet, "新的游戏");
        // A second new game must not insert it again, so the six starting items plus one stay at
        // 7.
        assertEquals(7, midlet.mainMenu.size());
    }

    //墙和箱子后的箱子挡路，推箱子，计步，朝向，蓝箱子到目的地
    @Test
    public void moveRules() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "新的游戏");
        GameBoard board = midlet.board;
        board.loadLevel(9);
        // Level 9 starts with the player at row 4, column 2; the wall at column 1 blocks L, so
        // steps stay 0.
        Phone.keys(board, "L");
        assertEquals(0, board.steps);
        assertEquals(Tile.TYPE_SPRITE, board.grid[4][2].type);
        // U, L and U take three steps to row 2, column 1; R then meets a box backed by another box
        // and is blocked.
        Phone.keys(board, "ULUR");
        assertEquals(3, board.steps);
        assertEquals(Tile.TYPE_SPRITE, board.grid[2][1].type);
        assertEquals(Tile.TYPE_BOX, board.grid[2][2].type);
        assertEquals(Tile.TYPE_BOX, board.grid[2][3].type);
        // D and R lead back to row 3, column 2; U pushes the box from row 2 to row 1, and the last
        // U meets that box against the wall, so steps stay 6 and the face points up (0).
        Phone.keys(board, "DRUU");
        assertEquals(6, board.steps);
        assertEquals(0, board.direction);
        assertEquals(Tile.TYPE_BOX, board.grid[1][2].type);
        assertEquals(Tile.TYPE_SPRITE, board.grid[2][2].type);

        board.loadLevel(2);
        // Each L or U either walks or pushes: the box at row 3, column 2 goes left, then up twice
        // onto the goal at row 1, column 1, for 5 steps in all.
        Phone.keys(board, "LDLUU");
        assertEquals(5, board.steps);
        assertEquals(Tile.TYPE_BOX, board.grid[1][1].type);
        assertTrue(board.grid[1][1].goal);
        // The other blue box, at row 2, column 3, is still off its goal, so the board stays
        // current.
        assertSame(board, Phone.waitFor(midlet, board));
    }

    //粉箱子推到目的地不算过关
    @Test
    public void pinkBoxOnGoalDoesNotFinish() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        Phone.choose(midlet, "新的游戏");
        midlet.board.loadLevel(6);
        // Three U and one L reach row 1, column 3; the last L pushes the pink box from column 2
        // onto the goal at column 1.
        Phone.keys(midlet.board, "UUULL");
        assertEquals(Tile.TYPE_PINK_BOX, midlet.board.grid[1][1].type);
        assertTrue(midlet.board.grid[1][1].goal);
        assertSame(midlet.board, Phone.waitFor(midlet, midlet.board));
        // The wait returns at once while the board is current; the sleep gives any pending screen
        // change time to show before the second check.
        Thread.sleep(200);
        assertSame(midlet.board, midlet.display.getCurrent());
    }

    //过关后成绩进入 scores 和高分榜，titleForm 说出难度和步数
    @Test
    public void levelDoneStoresBestSteps() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        playLevelOne(midlet);
        String text = ((StringItem) midlet.titleForm.get(0)).getText();
        assertTrue(text, text.indexOf("难度 1") >= 0 && text.indexOf("3 步") >= 0);
        assertEquals(3, JokoSoko.scores[0]);
        RecordStore store = RecordStore.openRecordStore("高分榜", false);
        assertEquals(10, store.getNumRecords());
        byte[] first = store.getRecord(1);
        byte[] second = store.getRecord(2);
        store.closeRecordStore();
        // Level 1 holds its 3 steps and level 2 keeps the 9999 for no record, both read back as
        // b[0] * 100 + b[1].
        assertEquals(3, first[0] * 100 + first[1]);
        assertEquals(9999, second[0] * 100 + second[1]);
    }

    //titleForm 上的继续，未付费回主菜单，付费进入下一关，第 10 关之后是第 1 关
    @Test
    public void continueAfterLevel() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        playLevelOne(midlet);
        // Unpaid, the SMS send fails and continue leads back to the main menu, not to level 2.
        midlet.commandAction(midlet.continueCommand, midlet.titleForm);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));

        org.microemu.cldc.sms.Connection.paid = true;
        playLevelOne(midlet);
        midlet.commandAction(midlet.continueCommand, midlet.titleForm);
        // Once paid, continue loads level 2 with steps reset.
        assertSame(midlet.board, Phone.waitFor(midlet, midlet.board));
        assertEquals(2, midlet.board.level);
        assertEquals(0, midlet.board.steps);

        midlet.board.loadLevel(10);
        // The key string solves level 10; continuing after the last level wraps round to level 1.
        Phone.keys(midlet.board, "DDRULLLUUURURRDLDDDLLUUURLDDDRRULRDRRUDLLUUURULDDDLDLURRDRRURUULLULDDDUURRRDDLDLLL");
        assertSame(midlet.titleForm, Phone.waitFor(midlet, midlet.titleForm));
        midlet.commandAction(midlet.continueCommand, midlet.titleForm);
        assertEquals(1, midlet.board.level);
    }

    //titleForm 上的返回回到没有“继续游戏”的主菜单
    @Test
    public void backAfterLevelRemovesContinue() throws Exception
    {
        JokoSoko midlet = Phone.startAtMenu();
        playLevelOne(midlet);
        midlet.commandAction(midlet.backCommand, midlet.titleForm);
        assertSame(midlet.mainMenu, Phone.waitFor(midlet, midlet.mainMenu));
        // Back from the result form removes the continue item, leaving the six starting items.
        assertEquals(6, midlet.mainMenu.size());
        assertEquals("新的游戏", midlet.mainMenu.getString(0));
    }
}
