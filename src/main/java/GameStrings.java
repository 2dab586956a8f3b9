/**
 * Static text and map tables. Tables indexed [stage][levelIndex] have one row per stage 0..4 with
 * 17, 9, 7, 5 and 1 levels. Stage 4 is the tutorial fight, which stageOrder plays last in the
 * table but first in the game (index 4 after the prologue).
 */
public class GameStrings
{
	public static final int[][] stageOrder = {{0, 1, 2, 3, 4}};

	public static final String[][] mapSpritePaths = {
		{"/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite",
		 "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite", "/map/map0.sprite"},
		{"/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite", "/map/map1.sprite"},
		{"/map/map2.sprite", "/map/map2.sprite", "/map/map2.sprite", "/map/map2.sprite", "/map/map2.sprite", "/map/map2.sprite", "/map/map2.sprite"},
		{"/map/map3.sprite", "/map/map3.sprite", "/map/map3.sprite", "/map/map3.sprite", "/map/mapnei.sprite"},
		{"/map/map0.sprite"}};

	public static final String[][] mapImagePaths = {
		{"/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png",
		 "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png", "/map/map0.png"},
		{"/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png", "/map/map1.png"},
		{"/map/map2.png", "/map/map2.png", "/map/map2.png", "/map/map2.png", "/map/map2.png", "/map/map2.png", "/map/map2.png"},
		{"/map/map3.png", "/map/map3.png", "/map/map3.png", "/map/map3.png", "/map/neicheng1.png"},
		{"/map/map0.png"}};

	/**
	 * Foreground overlay per map, drawn over the actors with the map's own image. A map without
	 * one names /map/kong.sprite, whose frames hold no module, so nothing is drawn over the map.
	 */
	public static final String[][] mapOverlaySpritePaths = {
		{"/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/zsenmap.sprite", "/map/kong.sprite",
		 "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite"},
		{"/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite"},
		{"/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/kong.sprite", "/map/zhedang2.sprite", "/map/kong.sprite"},
		{"/map/kong.sprite", "/map/kong.sprite", "/map/zhedang3.sprite", "/map/kong.sprite", "/map/zhedang3.sprite"},
		{"/map/kong.sprite"}};

	/** Binary map layout per level, read by Game.loadMap through Codec.decode. */
	public static final String[][] mapFilePaths = {
		{"/map/m0_0.map", "/map/m0_1.map", "/map/m0_2.map", "/map/m0_3.map", "/map/m0_4.map", "/map/m0_5.map", "/map/m0_6.map", "/map/m0_7.map", "/map/m0_8.map",
		 "/map/m0_9.map", "/map/m0_10.map", "/map/m0_11.map", "/map/m0_12.map", "/map/m0_13.map", "/map/m0_14.map", "/map/m0_15.map", "/map/m0_16.map"},
		{"/map/m1_0.map", "/map/m1_1.map", "/map/m1_2.map", "/map/m1_3.map", "/map/m1_4.map", "/map/m1_5.map", "/map/m1_6.map", "/map/m1_7.map", "/map/m1_8.map"},
		{"/map/m2_0.map", "/map/m2_1.map", "/map/m2_2.map", "/map/m2_3.map", "/map/m2_4.map", "/map/m2_5.map", "/map/m2_6.map"},
		{"/map/m3_0.map", "/map/m3_1.map", "/map/m3_2.map", "/map/m3_3.map", "/map/m3_4.map"},
		{"/map/m4_0.map"}};

	/** Animation index of each level inside its map sprite. */
	public static final int[][] stageMapIndices = {
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
		{0, 1, 2, 3, 4, 5, 6, 7, 8},
		{0, 1, 2, 3, 4, 5, 6},
		{0, 1, 2, 3, 4},
		{0}};

	/**
	 * Row 0 names stage 0 levels 1, 2, 3 (and 8), 4, 7, 11, 14 and 15 (the hub); rows 1 to 4 are
	 * indexed by levelIndex, and row 1 also by locationId at the stage 1 hub, level 8.
	 */
	public static final String[][] locationNames = {
		{"镇外小路", "青竹林", "乱石坡", "雪岭山脚", "雪岭之巅", "霸王岭", "霸王寨", "求仙镇"},
		{"烽火村口", "田间小道", "烽火台下", "烽火台", "山间古道", "密林", "河滩", "废弃营寨", "烽火村"},
		{"石林入口", "石林小径", "石林深处", "玄晶阵", "断崖", "妖道洞府", "石林出口"},
		{"城郊", "护城河", "城门", "城墙", "内城"},
		{"城中街市"}};

	public static final String[][] speakerNames = {
		{"子龙："}, {"仙翁："}, {"小乔："}, {"镇长："}, {"猎户："}, {"土匪头："}, {"副将："}, {"铁将军："}, {"妖道："}, {"太守："}};

	/** Row n is spoken by speakerNames[n]. */
	public static final String[][] dialogueLines = {
		{"这是哪里？我怎么会在这里？", "多谢老人家相救！那位姑娘呢？", "可恶！我这就去内城救她！", "这点小伤，不碍事。", "走吧，别耽误时间。", // 0
		 "这些山贼真不经打。", "这里就是求仙镇吧，好热闹。", "老人家，请问去内城怎么走？", "为什么去不得？", "区区山贼，何足挂齿。", // 5
		 "那我先替你们除掉这些山贼。", "好，一言为定！", "小乔，等着我！", "出发吧！", "好厉害的家伙，我打不过他……", // 10
		 "这位大哥，前面是什么地方？", "听说他们抢了不少百姓的东西。", "大哥别怕，我去会会他们。", "放心吧，我可是从山上下来的。", "霸王岭，我来了！", // 15
		 "前面好像有人。", "小心埋伏！", "这里的路真难走。", "先歇一歇再走。", "又有敌人来了！", // 20
		 "看枪！", "总算清净了。", "雪岭上也有山贼？", "赵子龙在此！今天就端了你这贼窝！", "快把那位大哥放了！", // 25
		 "那就别怪我不客气了！", "来得好！", "看你还往哪里逃！", "土匪头跑了，先看看那位大哥。", "大哥，你没事吧？", // 30
		 "举手之劳，不必客气。", "我要去内城救一位姑娘。", "烽火村？", "多谢大哥！", "后会有期！", // 35
		 "好冷的天。", "光天化日，竟敢强占村子！", "这点本事也敢拦路？", "烽火台就在前面了。", "铁将军，这次你跑不了了！", // 40
		 "说！小乔被关在哪里？", "救不救得出，试了才知道。", "站住！", "跑得倒快。", "好，我这就去烽火村！", // 45
		 "这里就是石林了吧。", "四处都是石头，得小心行事。", "前面有人埋伏。", "这些家伙又来了！", "老人家，我们又见面了。", // 50
		 "前面的路怎么走？", "石林里好像有古怪。", "玄晶阵？那该如何破解？", "多谢指点！", "休想伤害老人家！", // 55
		 "来吧，一起上！", "这块玄晶好像有古怪。", "打碎玄晶，阵法就破了！", "这些玄晶果然厉害。", "老人家，你没事吧？", // 60
		 "刚才多亏您了。", "老人家请讲。", "我这就去除掉他！", "我记住了。", "告辞！", // 65
		 "又是你们，真是阴魂不散！", "妖道，你的死期到了！", "少废话，看枪！", "石林总算走出来了。", "终于到内城了。", // 70
		 "那就让他洗干净脖子等着吧！", "内城的城门就在眼前。", "挡我者死！", "城墙上有弓箭手，得快点冲过去。", "终于冲过来了。", // 75
		 "小乔，我来了！", "太守，快把小乔放了！", "你这恶贼，受死吧！", "小乔，你没事吧？", "我们回家吧。", // 80
		 "谁让我看了你一眼呢，我得负责到底。"}, // 85
		{"年轻人，你被铁将军打伤，是老夫把你救到这里的。", "那位姑娘已被太守的人带进内城去了。", "年轻人，你一路过关斩将，老夫果然没有看错你。", "过了这片石林，就离内城不远了。",
		 "石林中有妖道摆下玄晶阵，专门害人。", "打碎阵中的玄晶，阵法自破。", "小心，有人来了！", "老夫先走一步，你多保重。",
		 "不必客气，老夫有一事相托。", "妖道在石林深处修炼邪术，害人无数。", "妖道法术高强，你要多加小心。", "去吧，老夫在此等你的好消息。"},
		{"你这个臭流氓！", "哼，不理你了！", "放开我！", "子龙来了？我就知道他会来的！", "你快放了我，他也许会饶你一命。", "子龙，你千万要小心啊……",
		 "子龙……", "你是来救我的吗？", "谢谢你……", "我们快走吧！", "子龙，谢谢你来救我。", "哼，臭美！……不过，我喜欢。",
		 "放开我！我要回家！", "你这个恶贼，会有人来救我的！", "那个傻小子……他一定会来的。", "哼！你等着瞧吧！", "子龙……你在哪里……"},
		{"少侠要去内城？那可去不得啊！", "镇外山贼横行，雪岭上还有猛兽出没。", "少侠好胆量！镇外的山贼天天来抢粮食。", "多谢少侠！有空可到我这里领取任务。", "出了镇子，沿着小路一直走就是了。"},
		{"前面是霸王岭，霸王寨的土匪就在山上。", "是啊，我进山打猎，也被他们抢了个精光。", "少侠小心，土匪头子力大无穷。", "那就拜托少侠了！", "多谢少侠出手相救！",
		 "少侠这是要去哪里？", "要去内城，得先过烽火村。", "这块令牌你拿着，路上也许用得着。", "山路难行，少侠保重！"},
		{"此山是我开，此树是我栽！", "要想从此过，留下买路财！", "什么人敢闯我霸王寨？", "臭小子，有两下子嘛！", "有本事就过来拿！", "兄弟们，给我上！"},
		{"站住！烽火村已被我们占了，闲人免进！", "兄弟们，上！", "老东西，竟敢给这小子通风报信！", "弟兄们，把他围起来！", "站住！太守有令，任何人不得进入石林！",
		 "给我拿下！", "赵子龙！太守早就料到你会来！", "狂妄！弓箭手，放箭！", "前面就是内城了，给我守住城门！", "谁敢闯关，格杀勿论！",
		 "快去禀报太守！", "启禀太守，赵子龙已经杀到城门了！", "太守息怒，那小子实在厉害。", "末将遵命！", "是！"},
		{"臭小子，你果然来了！弟兄们，给我上！", "没想到你这小子这么厉害……", "她在内城太守府，你是救不出她的。", "哼，太守手下猛将如云，你好自为之！",
		 "臭小子，有本事就到烽火村来！", "哈哈哈……"},
		{"哪里来的毛头小子，也敢坏我好事？", "也好，就用你的血来祭我的玄晶！"},
		{"一群废物！连一个人都挡不住！", "哼，把城门关紧，调弓箭手上城楼！", "慢着，把那个丫头带上来。", "小美人，你的心上人来送死了。", "哼，我倒要看看他有什么本事。",
		 "哈哈哈，笑话！", "赵子龙，你终于来了。", "小美人，进了我的内城，你就别想出去了。", "哈哈，谁敢和本太守作对？", "那个臭小子？早被铁将军打得半死了。",
		 "来人，把她带下去好生看管！"}};

	/**
	 * Row 0 names, row 1 one-line descriptions. 0 and 1 are the potions; k + 2 is /ui/weapon{k}, in
	 * groups of five (spears, armour, helmets, boots, charms); 27 and 29 are the quest items 57
	 * and 58, 28 the token from the bandit-camp scene.
	 */
	public static final String[][] itemAndBuffNames = {
		{"金创药", "回神丹", "铁枪", "银枪", "亮银枪", "龙胆枪", "涯角枪", "皮甲", "锁子甲", "鱼鳞甲", "明光铠", "白银铠", "布巾", "铁盔", "虎头盔",
		 "狮子盔", "白龙盔", "草鞋", "布靴", "皮靴", "踏云靴", "追风靴", "玉佩", "护身符", "龙鳞佩", "凤羽坠", "青龙珠", "雪莲", "令牌", "家书"},
		{"恢复100点生命", "恢复50点法力", "攻击+5", "攻击+10", "攻击+15", "攻击+20", "攻击+30", "防御+5", "防御+10", "防御+15", "防御+20", "防御+30",
		 "生命上限+20", "生命上限+40", "生命上限+60", "生命上限+80", "生命上限+100", "速度+1", "速度+2", "速度+3", "速度+4", "速度+5",
		 "幸运+1", "幸运+2", "幸运+3", "幸运+4", "幸运+5", "雪岭上采来的药材", "猎户相赠的令牌", "烽火村村民的家书"}};

	/** Quest menu labels per stage; only stages 0 and 1 have quests. */
	public static final String[][] storyChoicesNumbered = {
		{"1.剿灭山贼", "2.寻找猎户", "3.采集雪莲"}, {"1.清剿乱兵", "2.驱逐敌兵", "3.送还家书"}, {"暂无任务"}, {"暂无任务"}, {"暂无任务"}};

	public static final String[][] storyChoices = {
		{"剿灭山贼", "寻找猎户", "采集雪莲"}, {"清剿乱兵", "驱逐敌兵", "送还家书"}, {"暂无任务"}, {"暂无任务"}, {"暂无任务"}};

	public static final String[][] questObjectives = {
		{"消灭15个山贼", "找到霸王岭的猎户", "采集15朵雪莲"}, {"消灭15个乱兵", "消灭20个敌兵", "把家书交给村民"}, {"暂无任务"}, {"暂无任务"}, {"暂无任务"}};

	/** Indexed by quest id 0..5 (quests 0-2 in stage 0, 3-5 in stage 1). */
	public static final String[] storyTitles = {"剿灭山贼", "寻找猎户", "采集雪莲", "清剿乱兵", "驱逐敌兵", "送还家书"};

	public static final String[] questGoals = {
		"镇外山贼横行，消灭15个山贼。", "到霸王岭找到失踪的猎户。", "在雪岭采集15朵雪莲交给镇长。",
		"烽火村外乱兵作恶，消灭15个乱兵。", "击退进犯烽火村的20个敌兵。", "把家书送到烽火村村民手中。"};

	/** Indexed by stageIndex. */
	public static final String[] chapterHeaders = {"第一章", "第二章", "第三章", "第四章", "序章"};

	public static final String[] storyArcNames = {"求仙之路", "烽火连天", "石林迷阵", "勇闯内城", "初出茅庐"};

	/** Indexed by stage. */
	public static final String[] rankTitles = {"初出茅庐", "小有名气", "威震一方", "一身是胆", "崭露头角"};
}
