/*
 * Plays one sokoban level on a MIDP game canvas. loadLevel builds a grid of Tile objects from a
 * LEVELS map, and keyPressed turns arrow actions into move, which pushes boxes, counts steps and
 * repaints. A push that leaves every blue box on a goal calls finishLevel, which plays the done
 * sound, keeps the best step count in JokoSoko.scores and the record store, and switches the
 * owner's display to its titleForm. move and paint share grid, the player position, direction and
 * steps, so loadLevel must run before the canvas is shown or keyed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameBoard extends GameCanvas
{
    //十关地图：# 墙，空格 地面，. 目的地，$ 蓝箱子，p 粉箱子，@ 搬运工
    static final String[][] LEVELS = {
            { "#######", "#     #", "#@ $ .#", "#     #", "#######" },
            { "#######", "#.   .#", "#  $  #", "# $@  #", "#     #", "#######" },
            { "########", "###  ###", "#. $ $.#", "#  @   #", "## $ ###", "#.  ####", "########" },
            { "########", "#  #   #", "# $  $ #", "#.## @ #", "#.     #", "########" },
            { "########", "#  .   #", "# #$## #", "# $  . #", "#.#$@# #", "#      #", "########" },
            { "#######", "#.p   #", "#  #  #", "# p$  #", "## #@ #", "#     #", "#######" },
            { "########", "#.  #  #", "# $ $  #", "# .#p# #", "## $  @#", "#  p  .#", "#.$    #", "########" },
            { "########", "#. .# .#", "# $ p  #", "#  $## #", "##$ @ $#", "# p $  #", "#.  #. #", "########" },
            { "########", "#. #   #", "# $$ p #", "#  #.# #", "##@  $ #", "#. p## #", "#      #", "########" },
            { "########", "##.  ###", "#  $ $ #", "#.#p#. #", "# $@ $ #", "#.  p  #", "##     #", "########" } };

    //格子宽度
    static final int CELL = 20;

    private final JokoSoko owner;
    //当前关的格子，grid[行][列]
    Tile[][] grid;
    /**
     * Kept in step with the single TYPE_SPRITE tile; move reads all neighbours relative to it.
     */
    private int playerX;
    private int playerY;
    //笑脸朝向：0 上，1 右，2 左，3 下
    int direction;
    /**
     * Counts only moves that changed squares; a key blocked by a wall or a stuck box leaves it
     * alone.
     */
    int steps;
    //当前级别，1 到 10
    int level;
    /**
     * Read when the canvas is shown and when a level ends; set from outside this class.
     */
    boolean soundEnabled = true;

    //背景音乐和过关音效
    SoundPlayer music;
    private SoundPlayer doneSound;

    GameBoard(JokoSoko app)
    {
        // false keeps key events flowing to keyPressed; every command goes to the owner's
        // listener.
        super(false);
        owner = app;
        addCommand(owner.helpCommand);
        addCommand(owner.backCommand);
        setCommandListener(owner);
        music = new SoundPlayer("/music.mid", 1);
        doneSound = new SoundPlayer("/done.wav", 2);
    }

    //重新载入某一关，步数清零
    void loadLevel(int newLevel)
    {
        level = newLevel;
        // level runs from 1 to 10; any other value makes LEVELS[level - 1] throw
        // ArrayIndexOutOfBoundsException.
        String[] rows = LEVELS[level - 1];
        grid = new Tile[rows.length][rows[0].length()];
        for (int y = 0; y < rows.length; y++)
        {
            for (int x = 0; x < rows[y].length(); x++)
            {
                char c = rows[y].charAt(x);
                if (c == '#')
                {
                    grid[y][x] = new Tile(Tile.TYPE_WALL);
                }
                else if (c == '.')
                {
                    // Goal squares come only from '.', so a map cannot start a box or the player
                    // on a goal.
                    grid[y][x] = new Tile(true);
                }
                else if (c == '$')
                {
                    grid[y][x] = new Tile(Tile.TYPE_BOX);
                }
                else if (c == 'p')
                {
                    grid[y][x] = new Tile(Tile.TYPE_PINK_BOX);
                }
                else if (c == '@')
                {
                    grid[y][x] = new Tile(Tile.TYPE_SPRITE);
                    playerX = x;
                    playerY = y;
                }
                else
                {
                    grid[y][x] = new Tile(Tile.TYPE_EMPTY);
                }
            }
        }
        direction = 3;
        steps = 0;
        repaint();
    }

    /**
     * MIDP calls this each time the canvas becomes visible, so coming back from help or the menu
     * restarts the music when sound is on.
     */
    protected void showNotify()
    {
        if (soundEnabled)
        {
            music.play(true);
        }
    }

    protected void hideNotify()
    {
        // Stops on every hide, whether or not sound is on.
        music.stopPlayback();
    }

    protected void keyPressed(int keyCode)
    {
        // Only the four direction actions move; FIRE and any other action fall through with no
        // effect.
        switch (getGameAction(keyCode))
        {
            case UP:
                move(0, 0, -1);
                break;
            case RIGHT:
                move(1, 1, 0);
                break;
            case LEFT:
                move(2, -1, 0);
                break;
            case DOWN:
                move(3, 0, 1);
                break;
        }
    }

    //朝 dir 方向走一步，前面是箱子且后面空着就推过去
    private void move(int dir, int dx, int dy)
    {
        // The face turns even when the move is blocked.
        direction = dir;
        Tile next = grid[playerY + dy][playerX + dx];
        boolean pushed = false;
        if (next.type == Tile.TYPE_BOX || next.type == Tile.TYPE_PINK_BOX)
        {
            // A box is never on the outer wall ring, so the square beyond it always exists.
            Tile beyond = grid[playerY + 2 * dy][playerX + 2 * dx];
            if (beyond.type == Tile.TYPE_EMPTY)
            {//箱子后面空着，推过去；是墙或箱子就推不动
                // Only the type moves, and each tile keeps its goal flag, so a box pushed onto a
                // '.' square sits on a goal.
                beyond.type = next.type;
                next.type = Tile.TYPE_EMPTY;
                pushed = true;
            }
        }
        // After a push next is empty, so the same key also walks the player in; a wall or an
        // unpushable box leaves next non-empty and nothing moves. On level 1, "RRR" walks from
        // column 1 to 2, then pushes the box from 3 to 4 and from 4 to the goal at 5, which takes
        // 3 steps.
        if (next.type == Tile.TYPE_EMPTY)
        {//前面空着就走过去，墙挡住就不动
            next.type = Tile.TYPE_SPRITE;
            grid[playerY][playerX].type = Tile.TYPE_EMPTY;
            playerX += dx;
            playerY += dy;
            steps++;
        }
        repaint();
        // Only a push can finish a level, so plain walks skip the scan.
        if (pushed && levelDone())
        {
            finishLevel();
        }
    }

    //没有蓝箱子在目的地之外就过关，粉箱子不算
    private boolean levelDone()
    {
        for (int y = 0; y < grid.length; y++)
        {
            for (int x = 0; x < grid[y].length; x++)
            {
                // Pink boxes never count, and a map with no blue box would count as done on its
                // first push.
                if (grid[y][x].type == Tile.TYPE_BOX && !grid[y][x].goal)
                {
                    return false;
                }
            }
        }
        return true;
    }

    private void finishLevel()
    {
        if (soundEnabled)
        {
            doneSound.play(false);
        }
        // Only strictly fewer steps count, so a tie keeps the stored record and skips the write; a
        // level with no record holds 9999, so its first finish is always stored.
        if (steps < JokoSoko.scores[level - 1])
        {//打破纪录
            JokoSoko.scores[level - 1] = steps;
            saveScores();
        }
        // The same form is reused for every result, so it is emptied first; in MIDP, adding a
        // command that is already on a screen has no effect.
        owner.titleForm.deleteAll();
        owner.titleForm.append("难度 " + level + " 完成！\n用了 " + steps + " 步。\n按“继续”发送短信进入下一关。");
        owner.titleForm.addCommand(owner.continueCommand);
        owner.titleForm.addCommand(owner.backCommand);
        owner.current = owner.titleForm;
        owner.display.setCurrent(owner.current);
    }

    //把十个成绩写入高分榜，每关一条记录，格式同 loadScores
    private void saveScores()
    {
        try
        {
            // true creates the store when it is missing; record ids start at 1, so id i holds
            // level i.
            RecordStore store = RecordStore.openRecordStore("高分榜", true);
            for (int i = 1; i < 11; i++)
            {
                byte[] score = JokoSoko.encodeScore(JokoSoko.scores[i - 1]);
                // This assumes the existing ids run 1..n with none deleted: ids up to the count
                // are overwritten and the rest are appended in order, so a fresh store ends with
                // ten records.
                if (i <= store.getNumRecords())
                {
                    // Two bytes per level are read back as b[0] * 100 + b[1], so 3 steps is stored
                    // as 0,3 and 9999 as 99,99.
                    store.setRecord(i, score, 0, 2);
                }
                else
                {
                    store.addRecord(score, 0, 2);
                }
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            // A storage failure loses only the saved copy; scores in memory were already updated.
            e.printStackTrace();
        }
    }

    public void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int lineHeight = g.getFont().getHeight();
        // Centres the grid: a 7-column level on a 176-pixel-wide screen gives (176 - 140) / 2 =
        // 18.
        int offsetX = (getWidth() - grid[0].length * CELL) / 2;
        // The top font line is kept for the status text and the grid is centred below it: a height
        // of 208, a font of 16 and 5 rows give 16 + (208 - 16 - 100) / 2 = 62. Maps larger than
        // the screen give negative offsets and are clipped.
        int offsetY = lineHeight + (getHeight() - lineHeight - grid.length * CELL) / 2;
        for (int y = 0; y < grid.length; y++)
        {
            for (int x = 0; x < grid[y].length; x++)
            {
                // The frame index is direction on even step counts and direction + 4 on odd ones,
                // so facing right (1) after 3 steps passes 5.
                grid[y][x].paint(x, y, CELL, offsetX, offsetY, g, direction + steps % 2 * 4);
            }
        }
        g.setColor(255, 255, 255);
        g.drawString("难度 " + level + "   步数 " + steps, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }
}
