/*
 * Runs a box-pushing puzzle game on a mobile device: the startup thread builds the menus, forms
 * and game board, then shows a splash canvas that hands over to the main menu. commandAction is
 * the single listener for every screen, and it routes by the screen and command pair, using
 * current and returnScreen to remember where to go back to. Scores for ten difficulty levels live
 * in the static scores array, which is filled from a record store with two bytes per level.
 * Choosing a locked difficulty, leaving from the main menu and continuing from titleForm all go
 * through sendSms; unlocking and some screen changes happen only when that call returns true.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Both the lifecycle owner and the command listener for every screen it creates; screen fields
 * stay null until the startup thread has run.
 */
public class JokoSoko extends MIDlet implements CommandListener
{
    //应用文本显示名
    final String appName;
    final String versionText;
    final String splashPath;
    final String description;
    final String aboutText;
    final String helpText;
    final String scoreSendText;
    final String lockedText;
    /**
     * Gates the difficulty menu; it becomes true only after an SMS from lockedForm reports
     * success, and it is never reset.
     */
    private boolean unlocked;
    /**
     * Difficulty from 1 to 10, stored one above the difficulty list index, so choosing index 0
     * gives level 1.
     */
    private byte level;
    /**
     * Holds the best step count for each difficulty at index level minus one; 9999 stands for no
     * score yet.
     */
    public static int[] scores = new int[10];

    static final boolean soundEnabled = true;

    //当前显示的可显示对象
    Displayable current;
    //上一个可显示对象
    Displayable returnScreen;

    //主程序显示对象
    Display display;
    //主菜单
    List mainMenu;
    //游戏难度选择菜单
    List difficultyMenu;
    //菜单项数组
    String mainMenuItems[] = { "新的游戏", "游戏难度", "高分榜", "声音 开", "游戏帮助", "游戏关于" };
    /**
     * The offset of each entry matches its list index, which is level minus one.
     */
    String difficultyItems[] = { "难度 1", "难度 2", "难度 3", "难度 4", "难度 5", "难度 6", "难度 7", "难度 8", "难度 9",
            "难度 10" };
    //静态笑脸图标数组
    static Image smileyImages[];

    //各个窗体
    Form loadingForm;
    Form helpForm;
    Form aboutForm;
    Form sendScoreForm;
    Form lockedForm;
    Form titleForm;

    SplashCanvas splashCanvas;

    //主游戏画布
    GameBoard board;
    //加载器线程
    private Thread loaderThread;

    Gauge progressGauge;

    boolean ready;

    //让不同的命令相互区别
    Command helpCommand;
    private Command spareCommand;
    private Command reserveCommand;
    Command okCommand;
    Command exitCommand;
    private Command extraCommand;
    Command backCommand;
    Command continueCommand;
    private Command soundOnCommand;//打开声音并换成关闭声音命令
    private Command soundOffCommand;//关闭声音并换成打开声音命令

    /**
     * Fixed texts are built here from the JAD properties, while all screens wait for startApp,
     * because Display is not fetched in the constructor.
     */
    public JokoSoko()
    {
        //从应用属性读取应用名称和说明
        appName = this.getAppProperty("MIDlet-Name");
        splashPath = "/JokoSokoSplash.png";
        versionText = "版本号 " + this.getAppProperty("MIDlet-Version");
        description = getAppProperty("MIDlet-Description");

        aboutText = appName + ", 版本号： " + this.getAppProperty("MIDlet-Version")
                + "\n 示例工作室　\n 客服电话: \n ０００—５５５５０１００";

        helpText = getAppProperty("MIDlet-Description")
                + " 按方向键的上/下/左/右键来控制搬运工把箱子推到目的地。 "
                + "目的地已经被标示出来，上面画有深色的矩形。 "
                + "需要被移动的箱子是蓝色的。它们只能被“推”到目的地.如果箱子被推到了目的地上，标示会变成“X”。"
                + "粉色的箱子也可以被推动，但是把它推到目的地是无效的。";
        scoreSendText = " 努力了半天，你想看一下你的成绩在网络上的排名情况吗？ 按确定键将你的成绩发送到网上。 短信资费标准：1元/条。";
        lockedText = " 你现在还不能选择其他难度,按确定键发送短信,使你有机会提前体验其他难度！";

        unlocked = false;

        level = 1;
        try
        {
            // Loads eight images in a fixed order, the four "1" frames at 0 to 3 and the "2"
            // frames at 4 to 7. If a load fails the rest stay null, because the IOException is
            // swallowed.
            smileyImages = new Image[8];
            smileyImages[0] = Image.createImage("/smily_u1.png");
            smileyImages[1] = Image.createImage("/smily_r1.png");
            smileyImages[2] = Image.createImage("/smily_l1.png");
            smileyImages[3] = Image.createImage("/smily_d1.png");
            smileyImages[4] = Image.createImage("/smily_u2.png");
            smileyImages[5] = Image.createImage("/smily_r2.png");
            smileyImages[6] = Image.createImage("/smily_l2.png");
            smileyImages[7] = Image.createImage("/smily_d2.png");
        }
        catch (IOException e)
        {
        }
    }

    //发送付费短信方法
    public boolean sendSms(String sp, String content)
    {
        // If Connector.open throws, conn stays null and the method falls to the final return
        // false.
        MessageConnection conn = null;
        boolean ok = true;
        try
        {
            String url = "sms://" + sp;
            conn = (MessageConnection) Connector.open(url);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(url);
            msg.setPayloadText(content);
            conn.send(msg);
        }
        catch (Throwable t)
        {
            ok = false;
        }
        // Returns true only when the send did not throw and close also succeeded; a close failure
        // turns a sent message into false.
        if (conn != null)
        {
            try
            {
                conn.close();
                return ok;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return false;
    }

    public void commandAction(final Command command, final Displayable displayable)
    {

        // The exit command on the main menu does not quit; it opens the score-SMS form, and the
        // later mainMenu branch does nothing more because every check there excludes exitCommand.
        if (command == exitCommand && displayable == mainMenu)//APP发送成绩入口1
        {//如果是在主屏幕点击退出按钮
            current = sendScoreForm;//跳转到发送短信确认窗口
            display.setCurrent(current);
        }

        if (displayable == mainMenu)
        {
            // Menu items are matched by their displayed text, not by index, because inserting
            // "继续游戏" and swapping the sound label both shift the positions.
            if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("新的游戏") && command != exitCommand)
            {
                // The size check keeps "继续游戏" from being inserted more than once; it is added only
                // while the list still has its six original items.
                if (mainMenu.size() == mainMenuItems.length)
                {
                    mainMenu.insert(0, "继续游戏", null);//在主菜单顶部加入继续游戏
                }
                board.loadLevel(level);//通过load方法加载级别
                current = board;
                display.setCurrent(current);
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("继续游戏") && command != exitCommand)
            {
                current = board;
                display.setCurrent(current);
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("游戏难度") && command != exitCommand)
            {
                current = difficultyMenu;
                // Preselects the current level, so level 3 highlights index 2.
                difficultyMenu.setSelectedIndex(this.level - 1, true);
                display.setCurrent(current);
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("高分榜") && command != exitCommand)
            {
                String scoreStr = "";
                // Builds one line per level, such as "难度 1 : 9999 步", with no newline after the
                // tenth.
                for (int i = 1; i < 11; i++)
                {//将10个等级的分数逐个显示出来
                    scoreStr += "难度 " + i + " : " + scores[i - 1] + " 步";
                    if (i < 10)
                    {
                        scoreStr += "\n";
                    }
                }
                Alert alert = new Alert("高分榜:", scoreStr, null, AlertType.INFO);
                alert.setTimeout(4000);
                // The alert closes after 4 seconds and then returns to the main menu.
                display.setCurrent(alert, mainMenu);
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("游戏帮助") && command != exitCommand)
            {
                returnScreen = mainMenu;
                current = helpForm;
                display.setCurrent(current);
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("游戏关于") && command != exitCommand)
            {
                current = aboutForm;
                display.setCurrent(current);
            }
            //处理声音选项
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("声音 开") && command != exitCommand)
            {
                // Only the board's flag changes; the label swap below keeps the menu text in step
                // with it.
                board.soundEnabled = false;//关闭声音
                if (mainMenu.size() == mainMenuItems.length)
                {//主菜单中还没有继续游戏项
                    // Index 3 is the sound entry in the original six items; once "继续游戏" sits at
                    // index 0 it moves to index 4.
                    mainMenu.set(3, "声音 关", null);
                }
                else
                {
                    mainMenu.set(4, "声音 关", null);//有继续游戏项时声音选项后移一项
                }
            }
            else if (mainMenu.getString(mainMenu.getSelectedIndex()).equals("声音 关") && command != exitCommand)
            {
                board.soundEnabled = true;//开启声音
                if (mainMenu.size() == mainMenuItems.length)//主菜单中还没有继续游戏项
                {
                    mainMenu.set(3, "声音 开", null);
                }
                else
                {
                    mainMenu.set(4, "声音 开", null);
                }
            }

        }
        else if (displayable == difficultyMenu && command == okCommand)
        {//选择难度如果是在难度选择菜单中点击OK
            // A locked menu never changes level; pressing OK only leads to lockedForm.
            if (unlocked)
            {//设置所选难度
                level = (byte) (difficultyMenu.getSelectedIndex() + 1);
                display.setCurrent(mainMenu);//返回主屏幕
            }
            else
            {
                current = lockedForm;//尚未解锁时跳转到lockedForm界面的发送短信页面
                display.setCurrent(current);//跳转到lockedForm界面
            }
        }
        else if (displayable == helpForm && command == backCommand)
        {
            current = returnScreen;
            display.setCurrent(current);
        }
        else if (displayable == aboutForm && command == backCommand)
        {
            current = mainMenu;
            display.setCurrent(current);
        }
        else if (command == okCommand)
        {
            current = mainMenu;
            display.setCurrent(current);

        }
        else if (displayable == board)
        {
            if (command == helpCommand)
            {
                returnScreen = board;
                current = helpForm;
                display.setCurrent(current);
            }
            else if (command == backCommand)
            {
                current = mainMenu;
                display.setCurrent(current);
            }
        }
        else if (displayable == titleForm)
        {
            if (command == backCommand)
            {
                // Both commands are removed before leaving, so they are not added twice when the
                // form is reused. Deleting index 0 removes the row that was inserted at the top of
                // the main menu.
                titleForm.removeCommand(continueCommand);
                titleForm.removeCommand(backCommand);
                mainMenu.delete(0);
                current = mainMenu;
                display.setCurrent(current);
            }
            else if (command == continueCommand)
            {
                if (sendSms("5550100", "YOUR_SERVICE_CODE_1,GoodLuck!加qq群10000001获取更多游戏!"))
                {
                    // The level wraps so the pre-increment below loads level 1 after level 10; a
                    // lower level simply advances by one.
                    if (board.level >= 10)
                    {
                        board.level = 0;
                    }
                    titleForm.removeCommand(continueCommand);
                    titleForm.removeCommand(backCommand);
                    board.loadLevel(++board.level);
                    current = board;
                    display.setCurrent(current);
                }
                else
                {
                    current = mainMenu;
                    display.setCurrent(current);
                }
            }
        }
        else if (displayable == sendScoreForm)//APP发送成绩入口2
        {//发送确认窗口
            if (command == exitCommand)
            {
                this.quit();
            }
            else if (command == continueCommand)
            {
                // The app quits only when the send succeeds; on failure this form stays on screen.
                if (sendSms("5550100", "YOUR_SERVICE_CODE_2" + scores + "i0i0"))
                {
                    this.quit();
                }
            }
        }
        else if (displayable == lockedForm)
        {//未解锁难度时的发送短信窗口
            if (command == backCommand)
            {
                current = mainMenu;
                display.setCurrent(current);
            }
            else if (command == continueCommand)
            {
                // unlocked is set only on success; on failure the user stays on lockedForm and can
                // go back.
                if (sendSms("5550100", "YOUR_SERVICE_CODE_1,GoodLuck!加qq群10000001获取更多游戏!"))
                {
                    current = difficultyMenu;
                    display.setCurrent(current);
                    unlocked = true;
                }
            }
        }
        else if (command == this.soundOnCommand)
        {
            board.soundEnabled = true;
            // Help and extra are removed and added again so that they stay after the sound command
            // in the menu's command order.
            mainMenu.removeCommand(soundOnCommand);
            mainMenu.removeCommand(helpCommand);
            mainMenu.removeCommand(extraCommand);
            mainMenu.addCommand(soundOffCommand);
            mainMenu.addCommand(helpCommand);
            mainMenu.addCommand(extraCommand);
        }
        else if (command == this.soundOffCommand)
        {
            board.soundEnabled = false;
            mainMenu.removeCommand(soundOffCommand);
            mainMenu.removeCommand(helpCommand);
            mainMenu.removeCommand(extraCommand);
            mainMenu.addCommand(soundOnCommand);
            mainMenu.addCommand(helpCommand);
            mainMenu.addCommand(extraCommand);
        }

    }

    public void startApp()
    {
        // A null display means the first start (or a start after destroyApp), so everything is
        // built on a background thread. Any later call only restores the saved screen.
        if (display == null)
        {
            loaderThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        // display must be set before SplashCanvas is built, because its
                        // constructor calls display.setCurrent.
                        display = Display.getDisplay(JokoSoko.this);
                        //显示一个“Loading...”的窗口
                        loadingForm = new Form("载入中...");
                        current = loadingForm;
                        //生成一个进度条
                        progressGauge = new Gauge("请稍后", false, 5, 0);
                        loadingForm.append(progressGauge);
                        progressGauge.setValue(0);
                        display.setCurrent(loadingForm);
                        //各个命令
                        exitCommand = new Command("退出", Command.EXIT, 2);
                        okCommand = new Command("确定", Command.OK, 4);
                        helpCommand = new Command("帮助", Command.HELP, 5);
                        continueCommand = new Command("继续", Command.SCREEN, 1);
                        backCommand = new Command("返回", Command.BACK, 2);

                        ready = true;

                        // Scores load before any menu exists, so the high-score view reads data
                        // that is already filled.
                        loadScores();//加载各级分数
                        progressGauge.setValue(1);

                        mainMenu = new List(appName, List.IMPLICIT, mainMenuItems, null);
                        mainMenu.addCommand(exitCommand);
                        mainMenu.setCommandListener(JokoSoko.this);
                        //难度选择清单
                        difficultyMenu = new List("选择难度", List.IMPLICIT, difficultyItems, null);
                        difficultyMenu.addCommand(okCommand);
                        difficultyMenu.setCommandListener(JokoSoko.this);
                        progressGauge.setValue(2);

                        titleForm = new Form(appName);
                        titleForm.setCommandListener(JokoSoko.this);//为titleForm窗口设置命令监听器

                        // The board takes this MIDlet; commandAction later reads and writes its
                        // level and soundEnabled fields.
                        board = new GameBoard(JokoSoko.this);
                        progressGauge.setValue(3);

                        //游戏关于窗口
                        aboutForm = new Form("游戏关于");
                        aboutForm.append(aboutText);
                        aboutForm.addCommand(backCommand);
                        aboutForm.setCommandListener(JokoSoko.this);
                        progressGauge.setValue(4);

                        //游戏帮助窗口
                        helpForm = new Form("游戏帮助");
                        helpForm.append(helpText);
                        helpForm.addCommand(backCommand);
                        helpForm.setCommandListener(JokoSoko.this);
                        progressGauge.setValue(5);

                        //发送成绩确认窗口
                        sendScoreForm = new Form("发送短信");
                        sendScoreForm.append(scoreSendText);
                        sendScoreForm.addCommand(exitCommand);
                        sendScoreForm.addCommand(continueCommand);
                        sendScoreForm.setCommandListener(JokoSoko.this);
                        progressGauge.setValue(6);

                        //未解锁难度时的发送短信窗口
                        lockedForm = new Form("发送短信");
                        lockedForm.append(lockedText);
                        lockedForm.addCommand(backCommand);
                        lockedForm.addCommand(continueCommand);
                        lockedForm.setCommandListener(JokoSoko.this);
                        progressGauge.setValue(7);

                        // current is set to the main menu before the splash appears, so a pause
                        // during the splash resumes to the menu.
                        current = mainMenu;
                        //展示logo画布
                        splashCanvas = new SplashCanvas(JokoSoko.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            loaderThread.start();
        }
        else
        {
            display.setCurrent(current);
        }
    }

    public void pauseApp()
    {
        // Keeps the main menu as the resume target; any other screen is replaced by whatever is
        // showing at the moment of the pause.
        if (current != mainMenu)
        {
            current = display.getCurrent();
        }

    }

    public void quit()
    {
        // Clears the references first and then tells the platform the MIDlet is finished.
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional)
    {
        // Setting display to null makes a later startApp rebuild everything from scratch.
        display = null;
        current = null;
        helpForm = aboutForm = null;
        mainMenu = null;
        loadingForm = sendScoreForm = lockedForm = null;
        smileyImages = null;
        progressGauge = null;
        helpCommand = continueCommand = okCommand = exitCommand = backCommand = spareCommand = extraCommand = null;
        board = null;
        splashCanvas = null;
        loaderThread = null;
    }

    // 得分编码
    static byte[] encodeScore(int score)
    {
        byte[] scoreArray = new byte[2];
        if (score > 9999)
        {//最大计分为四位数，大于9999时截为9999
            score = 9999;
        }
        scoreArray[0] = (byte) (score / 100);
        scoreArray[1] = (byte) (score % 100);
        return scoreArray;
    }

    /**
     * If the store cannot be opened, every level falls back to 9999 and nothing is written.
     */
    final void loadScores()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("高分榜", true);
        }
        catch (RecordStoreFullException e)
        {//空间满异常
        }
        catch (RecordStoreNotFoundException e)
        {//记录未被发现异常
        }
        catch (RecordStoreException e)
        {//记录异常
        }
        if (store == null)
        {//打不开高分榜时各级都记为9999
            for (int i = 0; i < 10; i++)
            {
                scores[i] = 9999;
            }
            return;
        }

        // 已有10条记录时读出分数，否则重建高分榜并全部填为9999
        try
        {
            // Only a store with exactly ten records is trusted. Any other count, including zero,
            // is rebuilt with ten records of 9999 each.
            if (store.getNumRecords() == 10)
            {
                for (int i = 1; i < 11; i++)
                {
                    byte[] score = store.getRecord(i);//注意：记录编号从1开始
                    // Reverses encodeScore, so {12, 34} becomes 12 * 100 + 34 = 1234.
                    scores[i - 1] = score[0] * 100 + score[1];
                }
            }
            else
            {
                if (store.getNumRecords() > 0)
                {
                    store.closeRecordStore();//先关闭才能删除
                    deleteScoreStore();//删除不完整的高分榜
                }
                // The store is opened again with create set to true, so the ten new records go
                // into a fresh store once the old one is deleted.
                store = RecordStore.openRecordStore("高分榜", true);
                for (int i = 1; i < 11; i++)
                {
                    store.addRecord(encodeScore(9999), 0, 2);//追加9999
                    scores[i - 1] = 9999;
                }
            }
        }
        catch (RecordStoreNotOpenException e)
        {//记录未开启
        }
        catch (RecordStoreException e)
        {//记录异常
        }
        try
        {
            store.closeRecordStore();//关闭记录
        }
        catch (RecordStoreException e)
        {//记录异常
        }
        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }

    }

    /**
     * Errors are printed and not thrown, so loadScores still goes on to reopen the store.
     */
    private void deleteScoreStore()
    {
        try
        {
            RecordStore.deleteRecordStore("高分榜");
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the splash image until a key press, a tap or a 3-second timer, whichever comes first,
     * and then switches the owner to the main menu.
     */
    static class SplashCanvas extends GameCanvas
    {
        //用在闪现logo画布中的对象
        private Timer timer;
        private Image splashImage;
        private int screenWidth;
        private int screenHeight;
        private int splashX;
        private int splashY;
        private int splashHalfHeight;
        private int state;
        private Font boldFont;
        private Font plainFont;
        private final JokoSoko owner;

        /**
         * The delay starts each time the canvas becomes visible, not when it is built.
         */
        protected void showNotify()
        {
            timer.schedule(new SplashTask(this), 3000);
        }

        protected void keyPressed(int keyCode)
        {
            hideSplash();
        }

        protected void pointerPressed(int x, int y)
        {
            hideSplash();
        }

        public void paint(Graphics g)
        {
            // Centers the image on a fixed 176 by 208 point instead of the real canvas size.
            g.drawImage(splashImage, splashX, splashY, Graphics.VCENTER | Graphics.HCENTER);
        }

        /**
         * Cancelling the timer stops a later SplashTask from switching screens again after a key
         * press has already done so. This can run on the timer thread or on the UI event thread.
         */
        private void hideSplash()
        {
            timer.cancel();
            owner.current = owner.mainMenu;
            owner.display.setCurrent(owner.current);
        }

        SplashCanvas(JokoSoko app)
        {
            // Passing false keeps the normal key events, so keyPressed gets called.
            super(false);
            owner = app;
            setFullScreenMode(true);
            timer = new Timer();
            screenWidth = 176;
            screenHeight = 208;
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            try
            {
                splashImage = Image.createImage(owner.splashPath);//createImage是Image的类方法，在创建图标对象时用到
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            splashX = screenWidth / 2;
            splashY = screenHeight / 2;
            splashHalfHeight = splashImage.getHeight() / 2;
            // Puts itself on screen straight away, which is why the loader thread only builds it
            // and never shows it.
            app.display.setCurrent(this);
        }

        /**
         * A static class holding an explicit canvas reference, which it needs because hideSplash
         * is an instance method.
         */
        private static class SplashTask extends TimerTask
        {

            private final SplashCanvas splash;

            public void run()
            {
                splash.hideSplash();
            }

            private SplashTask(SplashCanvas splashCanvas)
            {
                this.splash = splashCanvas;
            }

        }

    }

}
