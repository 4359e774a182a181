/*
 * Holds fixed tables of dialog lines for one speaker, grouped by situation: greetings, point-count
 * prompts, taunts for a higher or lower count than last time, battle start, win or loss, the
 * challenge limit, no fleet, and after a fight. Callers choose the table for the moment and call
 * one of the two static pick methods. Lines with a %d placeholder go through the two-argument
 * pick, which fills in the point count. All picks share one static random generator, so there is
 * no call order to keep.
 */
package data.scripts.megastructure.dialog;

import java.util.Random;

/**
 * 欧米伽对话台词表（轻松闲聊风格）。
 *
 * %d 处由 pick(String[], int) 用 String.format 填入点数。
 */
public class asihn_OmegaLines
{
    /**
     * The private constructor stops instances from being made, so every table and helper is
     * reached statically.
     */
    private asihn_OmegaLines() {}

    /**
     * One unseeded generator serves every table, so the sequence of chosen lines differs from run
     * to run.
     */
    private static final Random RAND = new Random();

    // ===== 主菜单开场白（8 句）=====
    public static final String[] GREETINGS = new String[] {
        "老大老大，你怎么来了喵，是来打架的吗。",
        "老大！本喵远远就听见你的引擎声了喵，是来揍本喵的吗。",
        "呀，老大又来啦喵。要不要活动活动筋骨喵？",
        "老大老大，你的驱动场签名这么亮喵。本喵的传感器不会骗喵。",
        "老大！本喵今天状态超好的喵，来打一场喵？",
        "检测到老大。检测到老大的炮口。本喵开始兴奋了喵。",
        "老大老大，你的幅能读数好高喵，是刚打完还是准备打喵？",
        "老大老大，你舰体上的热痕还没凉喵。本喵可都看着呢喵。"
    };

    // ===== 已有一座分流器时的开场白（6 句）=====
    public static final String[] GREETINGS_SECOND = new String[] {
        "又一座喵？老大你已经有一座分流器了喵，是嫌本喵不够热闹喵？",
        "哦，新的喵。老大把本喵复制了一份喵？本喵要收版权费的喵。",
        "老大老大，你造了第二个本喵喵！那……两个本喵一起打你，你受得了喵？",
        "检测到另一座分流器喵。老大，本喵们之间会不会打架喵？",
        "新节点上线喵。老大是想听本喵合唱喵，还是想被两边一起揍喵？",
        "呀，又是本喵喵。老大，你把本喵当成什么了喵，流水线产品喵？"
    };

    // ===== 点数征求（4 句） =====
    public static final String[] POINTS_ASK = new String[] {
        "老大想打多少点的喵？现在定在 %d 点喵。",
        "点数就是难度喵。现在是 %d 点，要改吗喵？",
        "本喵的舰船按点数组装喵。现在是 %d 点喵。",
        "报个数吧老大喵，现在是 %d 点喵。"
    };

    // ===== 点数重复：本次与上次相同（6 句） =====
    public static final String[] POINTS_SAME = new String[] {
        "还是 %d 点喵。本喵记着呢喵。",
        "%d 点，没变喵。老大是在检查本喵的记性喵？",
        "嗯，还是 %d 点喵。那本喵去准备了喵。",
        "记下了喵：%d 点。要不要现在开打喵？",
        "又是 %d 点喵？老大真专一喵。",
        "%d 点，跟上一次一样喵。本喵就当老大很满意喵。"
    };

    // ===== “点击确定点数”按钮之前的提示（拦截） =====
    public static final String[] NOT_CONFIRMED = new String[] {
        "老大先点一下「确认点数」喵，规矩就是规矩喵。",
        "点数还没定呢喵。老大是想让本喵猜吗喵？",
        "先确认喵。不然本喵不知道该带多少舰船喵。",
        "唔……老大，这样本喵是没法出发的喵。先按「确认点数」喵。"
    };

    // ===== 本次点数 > 上次（10 句） =====
    public static final String[] TAUNT_MORE = new String[] {
        "哦，老大你居然选了 %d 点数喵，真是有勇气喵。",
        "老大你真的行喵？%d 点喵，本喵可记住了喵。",
        "%d 点喵？好，那本喵也认真一点喵。",
        "哦豁，一口气加到 %d 点喵，老大今天吃错药了喵？",
        "%d 点……老大是不是刚打赢了谁，气势这么足喵。",
        "加这么多喵？行喵，%d 点，输了可不许怪本喵喵。",
        "本喵的传感器说：%d 点。本喵的直觉说：老大要挨揍了喵。",
        "%d 点喵。老大，本喵开始兴奋了喵，你最好也是喵。",
        "记下了喵：%d 点。这个数字很有野心喵。",
        "%d 点喵？老大真敢点喵，本喵喜欢喵。"
    };

    // ===== 本次点数 < 上次（10 句） =====
    public static final String[] TAUNT_LESS = new String[] {
        "老大是害怕了吗喵，减少到 %d 点，嘻嘻，本喵不会因为这个鄙视你的捏，小小的也很可爱~",
        "咦，缩到 %d 点喵？怕了喵？",
        "老大别怂喵，本喵都还没热身喵，%d 点够吗喵？",
        "%d 点……老大是刚被谁揍过喵？",
        "好吧好吧喵，%d 点，本喵也少带点喵。",
        "从心一点也好喵，%d 点，稳喵。",
        "%d 点喵。老大放心，本喵不会告诉别人的喵。",
        "唔，只有 %d 点喵。本喵的舰船会不开心的喵。",
        "%d 点，收到喵。老大今天是想轻松一点喵？",
        "本喵记下了喵：%d 点。小小的也很可爱喵。"
    };

    // ===== 战斗开始时的提示（4 句） =====
    public static final String[] BATTLE_START = new String[] {
        "那就 %d 点喵，上吧老大！",
        "准备好啦喵，%d 点，开始喵！",
        "本喵的舰船出发喵！老大别死喵！",
        "%d 点，开打喵！"
    };

    // ===== 老大赢了（6 句） =====
    public static final String[] WIN = new String[] {
        "老大真厉害喵，战利品是奖励喵。",
        "呜喵……老大赢了喵。残骸都归你喵，记得捡干净喵。",
        "好强喵！本喵的舰船都成零件了喵，随你捞喵。",
        "赢了呢喵。战利品是给强者的喵，拿去吧喵。",
        "本喵认输喵。残骸里有点好东西喵，别浪费喵。",
        "老大好厉害喵……本喵下次多带点舰船喵。"
    };

    // ===== 老大输了（5 句） =====
    public static final String[] LOSE = new String[] {
        "老大是杂鱼喵，下次努力。",
        "噗喵，老大又被打回来了喵。下次努力喵。",
        "输了喵……不过残骸也归你喵，别灰心喵。",
        "老大这水平喵，本喵都不好意思赢喵。",
        "没关系喵，多打几次就熟了喵（如果本喵还有兴趣的话喵）。"
    };

    // ===== 挑战次数已达上限（6 句） =====
    public static final String[] LIMIT = new String[] {
        "老大真是的，一直想要是不行的喵，就算本喵是欧米伽也不行的。",
        "今天不行了喵。本喵的舰船也要维护的喵。",
        "一个月两次喵，老大你别贪心喵。",
        "本喵的产能不是无限的喵，下个月再来喵。",
        "不行就是不行喵。老大再点本喵也不会动的喵。",
        "老大你当本喵是自动售货机喵？"
    };

    // ===== 没有可用舰队（3 句） =====
    public static final String[] NO_FLEET = new String[] {
        "呜喵……本喵的战斗单元还没组装好喵。",
        "糟糕喵，本喵的舰船目录好像读不出来喵。",
        "本喵今天没带舰船喵，改天再打喵。"
    };

    // ===== 打完了还能再来一次吗，老大~~？（3 句） =====
    public static final String[] AFTER = new String[] {
        "还要再来一次吗，老大？",
        "歇会儿也可以喵。本喵不着急喵。",
        "本喵随时奉陪喵。"
    };

    // ============ 工具方法 ============

    /** 从表里随机取一条台词。 */
    public static String pick(String[] table)
    {
        // A null or empty table returns a fixed fallback line. Without this check, nextInt(0)
        // would throw IllegalArgumentException.
        if (table == null || table.length == 0) return "……喵。";
        // nextInt(length) is uniform over 0 to length-1, so an 8-line table like GREETINGS yields
        // index 0 to 7, each equally likely.
        return table[RAND.nextInt(table.length)];
    }

    /** 从表里随机取一条带 %d 的台词，并填充点数。 */
    public static String pick(String[] table, int pts)
    {
        // This reuses the one-argument pick, so a null or empty table gives the fallback line.
        // That line has no %d, so formatting leaves it unchanged.
        String line = pick(table);
        try
        {
            // The count replaces %d, so a POINTS_SAME line with pts = 300 shows 300 in place of
            // the placeholder. Lines with no %d, such as some BATTLE_START entries, come back
            // unchanged because String.format ignores extra arguments.
            return String.format(line, pts);
        }
        catch (Throwable t)
        {
            // If formatting fails, for example on a malformed specifier, the unformatted line is
            // returned with its placeholder still in it, so dialog never breaks on a bad entry.
            return line;
        }
    }
}
