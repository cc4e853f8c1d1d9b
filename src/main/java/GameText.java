/*
 * Interface of shared text constants: one small system font, menu, level and soft key label
 * tables, and larger tables built once by static helper methods while the interface is
 * initialized. Each helper returns one finished array that is assigned to a field. Help and credit
 * text is stored as pages, where each page is an array of short lines that are already split to
 * fit the screen.
 */
import javax.microedition.lcdui.Font;

public interface GameText {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Interface fields are implicitly public static final, and these initializers run once, in
	 * declaration order, when the interface is first used.
	 */
	public static final String[] PlayerPaths = initPlayerPaths ();
	public static final String[] EndMessages = initEndMessages ();
	public static final String[] DialogText = initDialogText ();
	public static final String[] Levels = { "简单", "普通", "困难" };
	public static final String[] ChengJiu = { "60", "99", "无限" };
	/**
	 * Outer index picks a page and inner index a line; page 0 holds a single empty line.
	 */
	public static final String[][] HelpText = initHelpText ();
	/**
	 * Two pages of label and value lines, in the same page-of-lines form as HelpText.
	 */
	public static final String[][] CopyRightText = { new String[] { "游戏名称：", "唐伯虎外传之江南", "乱斗", "发行商：", "示例发行（某地）", "互动工作室", "提供商：", "示例内容服务", "制作组" }, new String[] { "客服电话：", "4000000000", "客服邮箱：", "support@publisher.example" } };
	
	public static final String[] TextMenuSoft = { "选择", "", "", "返回", "选择", "返回", "跳过", "下一个", "保存", "返回", "下页",
                                                  "", "翻页", "返回", "确定", "返回", "跳过", "", "放弃学习", "", "免费下载", "返回",
                                                  "免费下载", "退出" };

    /**
     * Returns six resource paths, "/Player_00" through "/Player_05", so an index from 0 to 5 picks
     * one by its number.
     */
    static String[] initPlayerPaths () {
        int gap = font.getHeight ();
        String[] PlayerMenu = { "", "", "第一回合", "第二回合", "第三回合", "开战", "胜利", "失败", "平局" };

        String[] tempPlayerPaths = {
                "/Player_00",
                "/Player_01",
                "/Player_02",
                "/Player_03",
                "/Player_04",
                "/Player_05"
        };
        return tempPlayerPaths;
    }

    /**
     * Returns the two lines of the end-of-game message: a congratulation line and the instruction
     * for the left soft key.
     */
    static String[] initEndMessages () {
        String[] tempPlayerPaths = {
                "/Player_00P",
                "/Player_01P",
                "/Player_02P",
                "/Player_03P",
                "/Player_04P",
                "/Player_05P",
        };

        String[] tempEndMessages = {
                "恭喜您已通关!",
                "按左软件返回主菜单"};
        return tempEndMessages;
    }

    /**
     * Returns one flat array of short text fragments; a character description spans several
     * consecutive entries rather than one string each.
     */
    static String[] initDialogText () {

        String[] MenuString = { "唐伯虎", "秋香", "华文", "华武", "武状元", "夺命书生" };

        String[] Machine_Menu = { "返回游戏", "游戏设置", "游戏帮助", "返回菜单" };

        String NULL = "";

        // The empty NULL entry acts as a blank line that keeps the later fragments at their
        // positions in the array.
        String[] tDialogText = { "江南四大才", "子之首。对"
                , "秋香一见钟", "情。", "华府丫鬟，", "美丽善良，", "十分崇拜   "
                , "唐伯虎。", "华府大公子", "骨骼和智商", "都非常", "“超凡”", "华府二公子", "骨骼和智商", "都非常"
                , "“脱俗”", "华府家丁，", "身强力壮，", "身手不凡。", NULL, "宁皇打手，", "武功深不可"
                , "测，与唐伯", "虎有世仇。" };
        return tDialogText;
    }

    /**
     * Returns four help pages, with page 0 empty and pages 1 to 3 giving the story, the key
     * controls and the tips.
     */
    static String[][] initHelpText () {

        String[] note3 = { "按4或6键左右移动", "按1、2、3键跳跃", "按5键近距离攻击", "按8键发出重攻击", "7/9键必杀技",
                "0键超必杀技", "连续按5键连击", "打倒对手获得胜利" };

        String[] note84 = { "下面进入教学模式", "请按4、6键把角", "色移动到箭头标注", "的地点。", "请连续按5键发出", "连击。",
                "请按1键、2键或", "3键起跳。", "现在按5键发动空", "现中攻击！", "请按7键发动超必", "杀第一式",
                "请注意，超必杀技", "只有在气槽", "达到1级以上时才", "能发动。", "请按9键发动必杀", "请按8键发动必杀",
                "恭喜通过教学！" };

        String[][] tips = {
                new String[] { "故事模式中，打败", "敌人可获得秘籍", "" },
                new String[] { "最多可以学习2种", "秘籍，新的秘籍会", "替换掉原有的秘籍" },
                new String[] { "从秘籍学来的技能", "，有些需要消耗气", "才能使用" },
                new String[] { "学会用秘籍来弥补", "武将的缺点", "" },
                new String[] { "防御槽降为0时会", "发生防御崩溃，僵", "硬一段时间" },
                new String[] { "没有浮空效果的技", "能连续打中敌人多", "次,就无法再打中了" },
                new String[] { "攻击、被攻击都会", "增加气。", "" },
                new String[] { "拥有1个阶", "段的气就可以发动", "终极技能了" } };

        String[][] tHelpText = {
                new String[] { "" },
                new String[] { "超级格斗无厘头恶搞之唐伯", "虎点秋香。",
                        "大家熟悉的各大明星通通登", "场为你搞笑。",
                        "游戏中我们的目标就是：", "以各种方式捶扁敌人！", "对，就是这么简单！", "操作方法：",
                        "4/6键:左右移动,连按两次", "为冲刺或急退" }
                ,
                new String[] { "1/2/3键：分别为向", "左跳、垂直跳和向右跳", "7键：超必杀技1，", "需要1个等级的气。",
                        "9键：超必杀技2，", "需要1个等级的气。", "8键：恶搞超必杀，", "需要1个等级的气。",
                        "方向键的上下左右分别对应", "数字键的2846。" },
                new String[] { "左/右软键：确定/返回", "小提示：", "1.普通攻击前2段可以连接", "大部分超必杀技。",
                        "2.超必杀技一般都有明显的", "优点和缺点。", "3.攻守兼备才是最佳策略。", "此游戏无存档" } };

        return tHelpText;
    }
}
