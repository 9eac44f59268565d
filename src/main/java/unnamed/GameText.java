package unnamed;

import current.RPGMIDlet;

/**
 * Static string resources for user-facing Traditional Chinese text.
 */
public final class GameText {

    // ------------------------------------------------------------------ //
    //  Constants
    // ------------------------------------------------------------------ //

    /** Full-width digit zero (U+FF10). */
    static char fullwidthZero = '\uff10';

    /**
     * Public and mutable: every caller shares this one array, so assigning to an element changes
     * the menu for all readers.
     */
    public static String[] mainMenuItems = {"開始冒險", "讀取進度", "系統設定", "更多遊戲", "離開冒險"};
    public static String[] loadSlotNames = {"載入進度1", "載入進度2"};
    public static String[] saveSlotNames = {"儲存進度1", "儲存進度2"};

    // ------------------------------------------------------------------ //
    //  Methods
    // ------------------------------------------------------------------ //

    /**
     * Returns the full-width digits 0 to 9 (U+FF10 to U+FF19) followed by an ideographic
     * space (U+3000).
     */
    static char[] fullwidthDigits() {
        // A new array is built on each call, so a caller may overwrite entries without affecting
        // later calls. Index n holds digit n for n from 0 to 9, for example 7 gives U+FF17. Index
        // 10 holds the ideographic space.
        return new char[]{
            '\uff10', '\uff11', '\uff12',
            '\uff13', '\uff14', '\uff15',
            '\uff16', '\uff17', '\uff18',
            '\uff19', '\u3000'
        };
    }

    /** The label for the "yes" choice. */
    static String yes() {
        return "是";
    }

    /** The label for the "no" choice. */
    static String no() {
        return "否";
    }

    /** Prompt asking the player to press any key to leave. */
    static String pressAnyKeyToExit() {
        return "請按任意鍵離開";
    }

    /** Item-count text (目前有/n項物品). */
    static char[] itemListHeader() {
        // The text holds a literal slash followed by the letter n, not a line break.
        return "目前有/n項物品".toCharArray();
    }

    /** Message: the player does not have this item. */
    static char[] noSuchItemMessage() {
        // Each call returns a fresh char array, so callers may modify it.
        return "您目前沒有這項物品".toCharArray();
    }

    /** Message: too many of this item in inventory. */
    static char[] tooManyItemsMessage() {
        return "您這項物品太多了".toCharArray();
    }

    /** Message: insufficient gold for purchase. */
    static char[] noMoneyMessage() {
        return "您沒有錢喔".toCharArray();
    }

    /** Prompt asking whether to sell. */
    static String confirmSellPrompt() {
        return "是否要賣出";
    }

    /** Prompt asking whether to buy. */
    static String confirmBuyPrompt() {
        return "是否要買入";
    }

    /**
     * Returns the ten-line version information block.
     *
     * <p>The first element is an empty string, the second line is the game title, followed by
     * the version and description read from the application properties and six empty lines.
     */
    public static String[] getVersionInfo() {
        // getAppProperty returns null for an attribute that is not defined, and the concatenation
        // then produces the text "vnull".
        String version = "v" + RPGMIDlet.app.getAppProperty("MIDlet-Version");
        // This may be null, and element 3 of the result then stays null.
        String description = RPGMIDlet.app.getAppProperty("MIDlet-Description");
        // Always ten elements: index 2 is the version and index 3 the description. The trailing
        // empty strings pad the block to ten lines.
        return new String[]{"", "天卦伏魔錄", version, description, "", "", "", "", "", ""};
    }

    /**
     * Returns the credits content as an ordered array of text lines, with roles, names and
     * empty separator lines.
     */
    public static String[] getCreditsLines() {
        // Element order is display order. Each empty string is a blank separator line.
        return new String[]{
            "總監",      "李文山",
            "",          "製作總監", "張德厚",
            "",          "製作副總監", "主企劃", "吳遠航",
            "",          "技術、專案管理", "周立新",
            "",          "視覺設計", "孫家興、何美玲",
            "郭雅婷、許建國", "", "音樂", "曾淑惠",
            "",          "主程式", "馮俊傑、馮宏達",
            "",          "測試人員", "楊佳蓉、劉玉蘭", "江雨晴",
            "",          "行銷", "潘永康",
            "",          "範例遊戲工作室", "創作團隊", "２００８", "版權所有"
        };
    }

    /**
     * Returns the control-help screen content as an array of text lines.
     */
    public static String[] getControlHelpLines() {
        // Seventeen lines. Digits and the asterisk are full-width, so they take the same cell
        // width as the Chinese glyphs.
        return new String[]{
            "按鍵說明",
            "手機導向鍵",
            "上  上移",
            "下  下移",
            "左  左移",
            "右  右移",
            "中  確定",
            "",
            "數字鍵部份",
            "２ 上移",
            "８ 下移",
            "４ 左移",
            "６ 右移",
            "５ 確定",
            "＊ 系統選單",
            "＊ 回上一步",
            "部份手機＊為７"
        };
    }

    /**
     * Returns a table of seventeen RGB colours.
     */
    public static int[] getColorPalette() {
        // Seventeen entries at indexes 0 to 16, each 0xRRGGBB with no alpha byte, as
        // Graphics.setColor takes. Only indexes 0, 1 and 8 differ from white.
        return new int[]{
            0xFF9900,  //  0: orange
            0xFFFF00,  //  1: yellow
            0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
            0xFFFF00,  //  8: yellow
            0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF
        };
    }

    // ------------------------------------------------------------------ //
    //  Stage-clear screen
    // ------------------------------------------------------------------ //

    /**
     * Returns the six-line stage-clear congratulations message.
     * The third string has a trailing space.
     */
    static String[] getStageClearLines() {
        // Lines are pre-wrapped at nine glyphs each. For example, the first line has nine
        // characters. The third line keeps its trailing space.
        return new String[]{
            "恭喜您完成本回攻略",
            "第二章第七回已經結",
            "束。 ",
            "為接續第八回冒險，",
            "現在將為您保存破關",
            "記錄。"
        };
    }

    // ------------------------------------------------------------------ //
    //  Save-slot screen
    // ------------------------------------------------------------------ //

    /** Question asking whether an existing save should be overwritten. */
    static String[] getSaveExistsLines() {
        return new String[]{
            "手機內已有破關記錄",
            "是否將舊記錄覆蓋？"
        };
    }

    /** Message shown after a successful save. */
    static String[] saveSuccessMessage() {
        return new String[]{"破關記錄已保存！"};
    }

    /** Warning not to delete the game before entering chapter eight. */
    static String[] getSaveWarningLines() {
        // Pre-wrapped at nine glyphs per line, the same as the stage-clear text. The last line has
        // eight glyphs.
        return new String[]{
            "請注意：在進入第八",
            "回之前，請勿刪除本",
            "遊戲，否則進度無法",
            "保存至下一回。！"
        };
    }

    /** Message that the existing save was not overwritten. */
    static String[] getOverwriteLines() {
        // Pre-wrapped at nine glyphs per line.
        return new String[]{
            "舊記錄未被覆蓋，破",
            "關記錄將維持原來狀",
            "態。"
        };
    }

    /** Prompt asking the player to press any key to leave the game. */
    static String pressAnyKeyToQuit() {
        return "請按任意鍵離開遊戲";
    }

    // ------------------------------------------------------------------ //
    //  Options screen — individual menu-item labels
    // ------------------------------------------------------------------ //

    /** "音樂" option label. */
    static String musicLabel() {
        return "音樂";
    }

    /** "音量大小" option label. */
    static String volumeLabel() {
        return "音量大小";
    }

    /** Option: key-reference guide. */
    static String helpLabel() {
        return "操作說明";
    }

    /** Option: credits display. */
    static String creditsLabel() {
        return "製作人員";
    }

    /** Option: version information. */
    static String versionInfoLabel() {
        return "版本說明";
    }

    /** Option: leave the game. */
    static String quitGameLabel() {
        return "離開遊戲";
    }

    /** "回主選單" label. */
    static String backToMenuLabel() {
        return "回主選單";
    }

    // ------------------------------------------------------------------ //
    //  Memory and save-file errors
    // ------------------------------------------------------------------ //

    /** Memory-insufficient message. */
    static String[] getMemoryWarning() {
        return new String[]{"記憶空間不足"};
    }

    /** Error shown when no save file exists. */
    static String noSaveFileMessage() {
        return "記錄檔不存在，請開始一個新的遊戲";
    }

    // ------------------------------------------------------------------ //
    //  Battle engine — combat notifications and labels
    // ------------------------------------------------------------------ //

    /** Escape failed. */
    public static String escapeFailedMessage() {
        return "逃跑失敗";
    }

    /** Escape succeeded. */
    public static String escapeSucceededMessage() {
        return "逃跑成功";
    }

    /** Total annihilation message. */
    public static String partyWipedOutMessage() {
        return "全滅！";
    }

    /** Critical hit message. */
    public static String criticalHitMessage() {
        return "會心一擊";
    }

    /** Battle victory banner. */
    public static String battleVictoryMessage() {
        return "戰鬥勝利！";
    }

    /** Prefix word for reward display (獲得 X). */
    public static String gainedPrefix() {
        // The trailing space separates the word from the value appended after it.
        return "獲得 ";
    }

    /** Prefix word for the experience display. */
    public static String expPrefix() {
        // The trailing space separates the word from the appended number.
        return "經驗值 ";
    }

    /** Prefix word for the gold reward display. */
    public static String goldPrefix() {
        // The trailing space separates the word from the appended amount.
        return "金幣 ";
    }

    /** Returns the display name for a battle action type, or {@code null} for an unknown type. */
    public static String getActionName(int actionType) {
        // Only types 0 to 4 have names. Callers must handle a null result for any other value.
        switch (actionType) {
            case 0: return "一般攻擊";
            case 1: return "使用技能";
            case 2: return "使用物品";
            case 3: return "逃離戰鬥";
            case 4: return "自動攻擊";
            default: return null;
        }
    }

    /** Target label. */
    public static String targetLabel() {
        return "目標 :";
    }

    /** Label for targeting all allies. */
    public static String allyAllLabel() {
        return "我方全體";
    }

    /** Label for targeting all enemies. */
    public static String enemyAllLabel() {
        return "敵方全體";
    }

    /** Message: cannot escape. */
    public static String cannotEscapeMessage() {
        return "無法逃跑";
    }

    /** Message: invalid target. */
    public static String invalidTargetMessage() {
        return "無效目標!!";
    }

    /** Message: level too low to equip. */
    public static String levelTooLowForEquipMessage() {
        return "等級不足無法裝備";
    }

    /** Hint to use the equipment function. */
    public static String useEquipmentHint() {
        return "請用裝備功能。";
    }

    /** Question asking whom to use something on. */
    public static String askTargetPrompt() {
        return "要對誰使用？";
    }

    /** "無" (none) label. */
    public static String noneLabel() {
        return "無";
    }

    /** "卸下" (unequip) label. */
    public static String unequipLabel() {
        return "卸下";
    }

    /** Equipment-slot priority labels. */
    public static String[] equipPriorityLabels() {
        // Six entries, so valid indexes are 0 to 5.
        return new String[]{"武器優先", "頭部優先", "身體優先", "飾品優先", "戒指優先", "道具優先"};
    }

    /**
     * Option menu items: music, volume, help, credits, version, save, exit.
     */
    public static String[] optionMenuLabels() {
        // Seven entries. Indexes 0 to 4 come from the label methods, so edits there carry over
        // here. Index 6 is a separate literal with the same text as quitGameLabel(), so editing
        // one does not change the other.
        return new String[]{
            musicLabel(), volumeLabel(), helpLabel(),
            creditsLabel(), versionInfoLabel(), "儲存進度", "離開遊戲"
        };
    }

    /** "一" label. */
    public static String oneLabel() {
        return "一";
    }

    /** "升級" (level up) keyword. */
    public static String levelUpLabel() {
        return "升級";
    }

    /** Stat-increase labels (nine entries). */
    public static String[] statBonusLabels() {
        // Nine entries, each ending in "+" so that the amount can be appended directly.
        return new String[]{
            "體力最大值+", "法力最大值+", "力量+",
            "體質+", "敏捷+", "智慧+",
            "命中+", "迴避+", "術攻+"
        };
    }

    /** "習得" (learned) prefix. */
    public static String learnedLabel() {
        return "習得";
    }
}
