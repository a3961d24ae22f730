/*
 * Runs a line-based rule dictionary for a chat bot. Plugin text files hold rules separated by
 * blank lines, each keyed by its first non-comment line, which is matched as a regular expression;
 * loadPlugins clears GlobalState.store and GlobalState.ruleKeys and refills them from switched-on
 * files. dispatchMessage hands an incoming event to executeCommand, which takes the rule chosen by
 * findMatchingRule and interprets its lines (if, case, loop, jump, return, variables and
 * commands), and the result is sent to the channel. initDirectories must run first so the folders,
 * a sample dictionary and the administrator list exist.
 */
package teltalix.com;

import android.content.ContentValues;

import app.text.StringUtils;
import app.file.IniFile;
import app.file.StoragePaths;
import app.util.JsonPath;
import app.util.TimeUtils;

import com.umeng.analytics.MobclickAgent;

import hsh.Java.gn.zhzbdsh.SafeMatcher;
import hsh.Java.gn.zhzbdsh.SafePattern;
import hsh.Java.jb.FileUtils;
import hsh.Java.jb.ParseUtil;
import hsh.Java.jb.StringCollectionUtil;
import hsh.Java.jb.ThrowableFormatter;
import app.ui2.AppContext;
import app.ui2.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

public class DictionaryEngine
{

	/**
	 * Held by loadPlugins while it clears and refills the shared rule store and key list. No other
	 * method here takes it, so readers such as findMatchingRule are not blocked during a reload.
	 */
	protected static ReentrantLock lock = new ReentrantLock();

	/**
	 * Entry point for a raw event JSON. A message event has its text run through the rule engine
	 * with internal rules locked out, and the reply goes to the event's channel with its message
	 * ID. Any other event runs the rule matching the fixed input "[系统]" and discards its output,
	 * so such rules have effect only through the commands they run.
	 */
	public static void dispatchMessage(String json){
		if (GlobalState.sender.isMessageEvent(json))
		{
			String content = GlobalState.sender.parseMessage(json);
			// A null parse result means there is no text to match, so nothing is run.
			if (content != null)
			{
				String content2 = executeCommand(content, false, json);
				// The failure marker is the engine's signal that no rule matched or a rule failed.
				// Only a real result, including an empty one, is passed on to be sent.
				if (!ParseUtil.equalsMaybeIgnoreCase("✍规则匹配失败，无法继续往下操作✍",
													 content2, false)
					|| ParseUtil.equalsMaybeIgnoreCase(content2, "", false))
				{
					String messageId = JsonPath.getString(json, "d.id");
					MessageDispatcher.dispatch(content2, 
											   JsonPath.getString(json, "d.channel_id"),
											   messageId,
											   false);
				}
			}
		}
		else
		{
			executeCommand("[系统]", false, json);
		}
	}
	
	/**
	 * Writes an encrypted copy of a dictionary file into folderPath. The name is the part of
	 * filePath after folderPath and before ".txt", so "/d/plugins/dic.txt" with folder
	 * "/d/plugins/" gives "dic_Encrypt_" plus the current timestamp plus ".txt". The source file
	 * is only read.
	 */
	public static void encryptDictionaryFile(String filePath, String folderPath){
		String content = FileUtils.readText(filePath, "UTF-8");
		String iniFileName = StringUtils.substringBefore(StringUtils.substringAfter(filePath, folderPath, 0, false), ".txt", 1, false);
		String resultContent = "";
		String ini0 = "";
		// Rules are separated by a blank line. CRLF is folded to LF first so files edited on
		// Windows split the same way.
		String[] iniContent = StringUtils.split(StringUtils.trim(content).replace("\r\n", "\n"), "\n\n");
		for (int i=0; i < iniContent.length; i++)
		{
			String text = StringUtils.trim(iniContent[i]);
			String[] iniContent0 = StringUtils.split(text, "\n");
			// A one-line block has no body to hide and is copied as it stands.
			if (iniContent0.length <= 1)
			{
				resultContent = ParseUtil.equalsMaybeIgnoreCase("", resultContent, false) ? text : resultContent + "\n\n" + text;
			}
			else
			{
				// The key line stays readable because loadDictionaryText takes the first line as
				// plain text. Only the lines under it are encrypted, with a trailing blank line
				// added before encryption.
				ini0 = StringUtils.trim(iniContent0[0]);
				text = StringUtils.substringAfter(text, iniContent0[0] + "\n", 0, false) + "\n\n";
				// The first block starts the output. Later blocks are joined with a blank line so
				// the output splits into the same blocks again.
				if (ParseUtil.equalsMaybeIgnoreCase("", resultContent, false))
				{
					resultContent = ini0 + "\n" + StringUtils.encrypt(text, "miniEncrypt17299", "UTF-8");
				}
				else
				{
					resultContent = resultContent + "\n\n" + ini0 + "\n" + StringUtils.encrypt(text, "miniEncrypt17299", "UTF-8");
				}
			}
		}
		FileUtils.writeText(folderPath + iniFileName + "_Encrypt_" + TimeUtils.getNowTimestampString(true) + ".txt", resultContent, false, "UTF-8");
	}

	/**
	 * Adds every rule block in content to GlobalState.store, keyed by its first non-comment line,
	 * and records the key in GlobalState.ruleKeys, whose order later decides which rule wins a
	 * match. The stored value is the whole block after decryption, key line included. Nothing is
	 * cleared here, so loadPlugins clears the store before calling it.
	 */
	public static void loadDictionaryText(String content){
		String prefix = "";
		String[] parts = StringUtils.split(StringUtils.trim(content).replace("\r\n", "\n"), "\n\n");
		for (int i=0; i < parts.length; i++)
		{
			String text = StringUtils.trim(parts[i]);
			String[] lines = StringUtils.split(text, "\n");
			if (lines.length > 0)
			{
				// The body is everything under the first line. Files from encryptDictionaryFile
				// keep the key on that first line in plain text.
				String body = StringUtils.substringAfter(text, lines[0] + "\n", 0, false);
				String decrypted = StringUtils.decrypt(body, "miniEncrypt17299", "UTF-8");
				// Plain-text blocks fail to decrypt and are kept as they are
				if (!ParseUtil.equalsMaybeIgnoreCase("", decrypted, false))
				{
					body = decrypted;
				}
				text = lines[0] + "\n" + body;
				// Leading comment lines are dropped, so the stored block starts with its key line.
				while (text.startsWith("//") || text.startsWith("##") || text.startsWith("&&"))
				{
					text = StringUtils.trim(StringUtils.dropLeading(text, 1));
				}
				// The text is split again after decryption and comment removal, so the key search
				// below sees the real lines.
				lines = StringUtils.split(text, "\n");
			}
			// Only the first non-comment line becomes the key. The lines after it belong to the
			// body.
			boolean found = false;
			for (int j=0; j < lines.length; j++)
			{
				String entry = StringUtils.trim(lines[j]);
				DebugLog.dbg_log("局_词条" + entry, "");
				DebugLog.dbg_log("局_文本" + text, "");
				// Lines shorter than two characters cannot carry a comment prefix and are treated
				// as candidate keys.
				prefix = StringUtils.length(entry) >= 2 ? entry.substring(0, 2) : "";
				if (!prefix.equals("//") && !prefix.equals("##") && !prefix.equals("&&"))
				{
					if (found == false)
					{
						// Internal keys get their square brackets escaped because findMatchingRule
						// compiles keys as regular expressions. Unescaped, "[内部]" would be a
						// character class matching one character rather than the literal prefix.
						// The "#内部#" form needs no escaping.
						if (entry.length() >= 4 && (ParseUtil.equalsMaybeIgnoreCase("[内部]", entry.substring(0, 4), false) || ParseUtil.equalsMaybeIgnoreCase("#内部#", entry.substring(0, 4), false)))
						{
							GlobalState.store.encode(entry.replace("[内部]", "\\[内部\\]"), text);
							StringCollectionUtil.addString(GlobalState.ruleKeys, entry.replace("[内部]", "\\[内部\\]"));
						}
						else
						{
							GlobalState.store.encode(entry, text);
							StringCollectionUtil.addString(GlobalState.ruleKeys, entry);
						}
						found = true;
					}
				}
			}
		}
	}

	/**
	 * Single entry for loading dictionary text. It forwards to loadDictionaryText unchanged.
	 */
	public static void loadDictionary(String content){
		loadDictionaryText(content);
	}

	/**
	 * Runs the first rule matching inputText for the event in json and returns its output text. It
	 * returns the failure marker when the input is refused, when nothing matches or when a line
	 * throws. With allowInternal false, "[内部]" and "#内部#" rules cannot be triggered directly, and
	 * message events may not call "[系统]" rules. The body runs in passes: each pass rewrites every
	 * line through the substitution and command chain and keeps the output lines. A further pass
	 * runs when a callback or variable substitution produced new script text.
	 */
	public static String executeCommand(final String inputText, boolean allowInternal, String json){
		String inputText2 = inputText;
		String entryKey = "";
		String userId = "";
		String userName = "";
		String userAvatar = "";
		String userBotFlag = "";
		String messageId = "";
		String guildId = "";
		String channelId = "";
		String messageContent = "";
		String memberRolesJson = "";
		// Sender, message and guild details come from the "d" object of a message event. Other
		// events carry only an optional top-level "id", and every other field becomes the text
		// "null".
		if (GlobalState.sender.isMessageEvent(json))
		{
			userId = JsonPath.getString(json, "d.author.id");
			userName = JsonPath.getString(json, "d.author.username");
			userAvatar = JsonPath.getString(json, "d.author.avatar");
			userBotFlag = JsonPath.getString(json, "d.author.bot");
			messageId = JsonPath.getString(json, "d.id");
			guildId = JsonPath.getString(json, "d.guild_id");
			channelId = JsonPath.getString(json, "d.channel_id");
			messageContent = JsonPath.getString(json, "d.content");
			memberRolesJson = JsonPath.getString(json, "d.member.roles");
			GlobalState.newMsgId = messageId;
		}
		else
		{
			if (JsonPath.getString(json, "id") != null)
			{
				messageId = JsonPath.getString(json, "id");
			}
			else
			{
				messageId = "null";
			}
			userName = "null";
			userAvatar = "null";
			userBotFlag = "null";
			guildId = "null";
			channelId = "null";
			messageContent = "null";
			memberRolesJson = "null";
			userId = "null";
		}
		String eventTypeStr = "";
		if (GlobalState.sender.getEventType(json) != null)
		{
			eventTypeStr = GlobalState.sender.getEventType(json);
		}
		else
		{
			eventTypeStr = "null";
		}
		// Member join and leave events describe the member under d.user rather than d.author, so
		// those fields are read again from there.
		if (ParseUtil.equalsMaybeIgnoreCase("GUILD_MEMBER_ADD", eventTypeStr, false) || ParseUtil.equalsMaybeIgnoreCase("GUILD_MEMBER_REMOVE", eventTypeStr, false))
		{
			userId = JsonPath.getString(json, "d.user.id");
			userName = JsonPath.getString(json, "d.user.username");
			userAvatar = JsonPath.getString(json, "d.user.avatar");
			userBotFlag = JsonPath.getString(json, "d.user.bot");
			guildId = JsonPath.getString(json, "d.guild_id");
		}
		// Missing fields become the text "null", so the replace calls below get a string and a
		// placeholder for an absent field shows "null".
		if (userId == null)
		{
			userId = "null";
		}
		if (userName == null)
		{
			userName = "null";
		}
		if (userAvatar == null)
		{
			userAvatar = "null";
		}
		if (userBotFlag == null)
		{
			userBotFlag = "null";
		}
		if (messageId == null)
		{
			messageId = "null";
		}
		if (guildId == null)
		{
			guildId = "null";
		}
		if (channelId == null)
		{
			channelId = "null";
		}
		if (messageContent == null)
		{
			messageContent = "null";
		}
		// Line number reported when a script line fails
		int index = 0;
		try
		{
			DebugLog.dbg_log("口令" + inputText2, "");
			
			// The prefix checks only run on input at least four characters long, which is the
			// length of "[内部]", "#内部#" and "[系统]".
			if (allowInternal == false && inputText2.length() >= 4)
			{
				if (ParseUtil.equalsMaybeIgnoreCase("[内部]", inputText2.substring(0, 4), false) || ParseUtil.equalsMaybeIgnoreCase("#内部#", inputText2.substring(0, 4), false))
				{
					return "✍规则匹配失败，无法继续往下操作✍";
				}
				// The [系统] prefix is reserved for non-message events
				if (GlobalState.sender.isMessageEvent(json) && ParseUtil.equalsMaybeIgnoreCase("[系统]", inputText2.substring(0, 4), false))
				{
					return "✍规则匹配失败，无法继续往下操作✍";
				}
			}
			DebugLog.dbg_log("准备添加消息ID++++++++++++++++++" + messageId, "");
			// The message ID is recorded before matching, so it is kept even when no rule matches.
			StringCollectionUtil.addString(GlobalState.messageIds, messageId);
			ArrayList<String> matchedArray = findMatchingRule(inputText2);
			// findMatchingRule returns [key, body] on a match and an empty list otherwise.
			if (matchedArray.size() != 2)
			{
				DebugLog.dbg_log("到这里" + String.valueOf(matchedArray.size()), "");
				return "✍规则匹配失败，无法继续往下操作✍";
			}
			if (matchedArray.size() != 2)
			{
				return "✍规则匹配失败，无法继续往下操作✍";
			}
			// Script variables live only for this call. parseVariable results are put here, and
			// fillVariables and evalExpressions read them.
			ContentValues variables = new ContentValues();
			variables.clear();
			String entryContent = matchedArray.get(1);
			entryKey = matchedArray.get(0);
			// Interpreter state is carried across lines and passes. ifSkipping hides lines after a
			// false if until if-end. branchSkipping hides the lines of a case not taken. skipElse
			// records that a case of the current branch already ran. loopExiting hides lines until
			// the loop end after a false loop condition. loopBeginIndex remembers one loop head.
			String branchValue = "";
			boolean skipElse = false;
			boolean loopExiting = false;
			boolean branchSkipping = false;
			int loopBeginIndex = 0;
			boolean ifSkipping = false;
			// Set when a pass produced new script text that has to be run again
			boolean runAgain = true;
			while (true)
			{			
				// The last pass left no new script to run, so its collected output lines, minus
				// one-character variable lines, are the result.
				if (runAgain == false) {
					String entryText = removeExpr(entryKey, entryContent, inputText2);
					DebugLog.dbg_log("局_输出内容->" + entryText, "");
					return entryText;
				}
				DebugLog.dbg_log("待执行代码------------" + entryContent, "");
				// Each pass reads the previous pass's output and rebuilds entryContent from
				// scratch out of the lines it keeps.
				String[] lines = StringUtils.split(entryContent, "\n");
				int lineIndex = 0;
				runAgain = false;
				entryContent = "";
				while (lineIndex < lines.length)
				{
					String lineText = StringUtils.trim(lines[lineIndex]);
					// index is declared outside the try so the catch block can report which line
					// failed. It counts lines of the current pass, so after the first pass it
					// points into the rebuilt output rather than into the rule file.
					index = lineIndex;
					int nextIndex = lineIndex + 1;
					// Bracket variables and parameters are filled before any control test, so if,
					// case and loop lines can compare filled-in values.
					String retMsg2 = MessageTemplate.fillBracketVars(entryKey, lineText, inputText2);
					retMsg2 = MessageTemplate.fillParams(entryKey, retMsg2, inputText2);
					if (ScriptCondition.isIfEnd(entryKey, retMsg2, inputText2))
					{
						ifSkipping = false;
					}
					else if (ScriptCondition.isBranchEnd(entryKey, retMsg2, inputText2))
					{
						branchSkipping = false;
					}
					else if (ScriptCondition.isEnd(entryKey, retMsg2, inputText2))
					{
						// Example: a loop line at index 5 sets loopBeginIndex to 4, so this end
						// line jumps to index 5 and the loop condition is tested again. Only one
						// head is kept, so a later loop line replaces it.
						if (loopExiting == false)
						{
							// Jump back to the loop head
							nextIndex = loopBeginIndex + 1;
						}
						else
						{
							// After a false loop condition the end line only clears the flag, and
							// execution continues below it.
							loopExiting = false;
						}
					}
					else if ((branchSkipping || loopExiting) && retMsg2.indexOf("情况:") == -1 && !retMsg2.equals("default:") && retMsg2.indexOf("循环:") == -1)
					{
						// A line of a section not taken runs no commands; only case and loop lines are tested.
					}
					else if (skipElse == false || branchSkipping == false)
					{
						// Lines reach this point unless a case of this branch has already run and
						// the current case is being skipped. In that state later case lines are
						// not tested at all, so they stay skipped until branch end. A return line
						// ends this pass unless it sits in a skipped if.
						if (ScriptCondition.isReturn(entryKey, retMsg2, inputText2) && ifSkipping == false)
						{
							// break leaves only the line loop. The lines collected so far still go
							// through the runAgain check, so a return after a callback still lets
							// the next pass run.
							break;
						}
						if (ifSkipping == false)
						{
							DebugLog.dbg_log("频道ID" + guildId, "");
							if (GlobalState.sender.isMessageEvent(json))
							{
								retMsg2 = MessageTemplate.replaceImages(entryKey, retMsg2, inputText2, json);
							}
							// The chain runs in a fixed order and each step sees the text left by
							// the earlier ones, so moving a call changes what its placeholders can
							// contain.
							retMsg2 = MessageTemplate.replaceType(entryKey, retMsg2, inputText2, eventTypeStr);
							retMsg2 = MessageTemplate.replaceRobotInfo(entryKey, retMsg2);
							retMsg2 = MessageTemplate.replaceUserId(entryKey, retMsg2, inputText2, userId);
							retMsg2 = MessageTemplate.replaceUserAvatar(entryKey, retMsg2, inputText2, userAvatar);
							retMsg2 = MessageTemplate.replaceUserName(entryKey, retMsg2, inputText2, userName);
							retMsg2 = MessageTemplate.replaceUserBot(entryKey, retMsg2, inputText2, userBotFlag);
							retMsg2 = MessageTemplate.replaceGuildId(entryKey, retMsg2, inputText2, guildId);
							retMsg2 = MessageTemplate.replaceMsgBar(entryKey, retMsg2, inputText2, messageId);
							retMsg2 = MessageTemplate.replaceChannelId(entryKey, retMsg2, inputText2, channelId);
							retMsg2 = MessageTemplate.replaceRoles(entryKey, retMsg2, inputText2, memberRolesJson);
							retMsg2 = MessageTemplate.replaceAtMentions(entryKey, retMsg2, inputText2, messageContent);
							retMsg2 = MessageTemplate.replaceJson(entryKey, retMsg2, inputText2, json);
							retMsg2 = MessageTemplate.replaceNewMsgId(entryKey, retMsg2, inputText2, GlobalState.newMsgId);
							retMsg2 = MessageTemplate.replaceOwner(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.replaceAdminMentions(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.replaceGuildInfo(entryKey, retMsg2, inputText2, guildId);
							retMsg2 = ScriptCommands.replaceUrlEncode(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceUrlDecode(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.fillTime(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.fillRandom(entryKey, retMsg2, inputText2);
							// Variables set on earlier lines of this call are filled here, before
							// evalExpressions, so an expression can use them.
							retMsg2 = MessageTemplate.fillVariables(entryKey, retMsg2, inputText2, variables);
							retMsg2 = MessageFormatter.formatMentions(entryKey, retMsg2, inputText2);
							retMsg2 = MessageFormatter.formatEmoji(entryKey, retMsg2, inputText2);
							retMsg2 = MessageFormatter.formatChannels(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.evalExpressions(entryKey, retMsg2, inputText2, variables);
							retMsg2 = ScriptCommands.replaceArrayDelete(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceArrayAdd(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceArrayLength(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceCalculate(entryKey, retMsg2, inputText2);
							retMsg2 = MessageTemplate.fillFormattedTime(entryKey, retMsg2, inputText2);
							DebugLog.dbg_log("取完值每一次输出 " + retMsg2, "");
							retMsg2 = ScriptCommands.replaceRandomAlphanumeric(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRandomChinese(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRandomIp(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRounded(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRandomLetters(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRandomNumberRange(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRandomNumberPair(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceConfigRead(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceFileRead(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceBanUser(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceBanAll(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceUnbanAll(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceKickUser(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRevokeMessage(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceCreateRoleMemberFour(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceCreateRoleMember(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceDeleteRoleMemberFour(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceDeleteRoleMember(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceCreateRole(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceDeleteRole(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceEmojiPublish(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceChannelDetail(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRegexMatch(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceMiddleToArray(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceMiddleText(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceText(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceStringLength(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceStringContains(entryKey, retMsg2, inputText2);
							// For the rest of this call the internal prefix is removed from the
							// input, so the later commands and all following lines see the bare
							// text. trimPrefix drops four characters, the length of the prefix.
							if (inputText2.startsWith("[内部]") || inputText2.startsWith("#内部#"))
							{
								inputText2 = StringUtils.trimPrefix(inputText2, 4, false);
							}
							retMsg2 = ScriptCommands.replaceVisitPost(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceVisit(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceConfigWrite(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceFileWrite(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceFileDelete(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceInvokeCommand(entryKey, retMsg2, inputText2, json);
							retMsg2 = ScriptCommands.replaceRankingWrite(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceRankingRead(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceUserInfo(entryKey, retMsg2, inputText2, guildId);
							retMsg2 = ScriptCommands.replaceOnlineMemberCount(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceLogWriteLevel(entryKey, retMsg2, inputText2);
							retMsg2 = ScriptCommands.replaceLogWrite(entryKey, retMsg2, inputText2);
							// evalIf, matchCase and evalLoop each return 2 to skip and 1 to enter,
							// and another value when the line is not of their kind. A line is
							// tried as an if, then a case, then a loop, and only an ordinary line
							// reaches the commands below.
							int ifResult = ScriptCondition.evalIf(entryKey, retMsg2, inputText2);
							DebugLog.dbg_log("如果执行完条件结果>>>>>" + String.valueOf(ifResult), "");
							if (ifResult == 2)
							{
								ifSkipping = true;
							}
							else if (ifResult == 1)
							{
								ifSkipping = false;
							}
							else
							{
								// branchValue is the value set by the last branch line, and
								// the cases compare against it.
								int caseResult = ScriptCondition.matchCase(entryKey, retMsg2, inputText2, branchValue, skipElse);
								DebugLog.dbg_log("执行完分支条件结果>>>>>" + String.valueOf(caseResult), "");
								if (caseResult == 2)
								{
									branchSkipping = true;
								}
								else if (caseResult == 1)
								{
									branchSkipping = false;
									skipElse = true;
								}
								else
								{
									int loopResult = ScriptCondition.evalLoop(entryKey, retMsg2, inputText2);
									DebugLog.dbg_log("执行完循环条件结果>>>>>" + String.valueOf(loopResult), "");
									if (loopResult == 2)
									{
										loopExiting = true;
									}
									else if (loopResult == 1)
									{
										loopBeginIndex = lineIndex - 1;
										loopExiting = false;
									}
									else if (ifSkipping == false && branchSkipping == false && loopExiting == false)
									{
										// Send commands run only on an ordinary line outside any
										// skipped section.
										String lineResult = ScriptCommands.replaceSendPrivateMessage(entryKey, retMsg2, inputText2);
										lineResult = ScriptCommands.replaceSendMessage(entryKey, lineResult, inputText2);
										// A branch header sets the value that later case lines
										// compare with and clears skipElse, so the new branch can
										// take a case.
										String branchName = ScriptCondition.parseBranchName(entryKey, lineResult, inputText2);
										if (branchName != null)
										{
											branchValue = branchName;
											skipElse = false;
										}
										else
										{
											// Jump targets are taken as one-based line numbers: a
											// target of 3 makes nextIndex 2, the third line of
											// this pass. A result of -1 means the line is not a
											// jump.
											int jumpIndex = ScriptCondition.parseJump(entryKey, lineResult, inputText2, lines.length);
											DebugLog.dbg_log("SQ条件判断.条件判断_jump" + String.valueOf(jumpIndex), "");
											if (jumpIndex != -1)
											{
												nextIndex = jumpIndex - 1;
											}
											else
											{
												String functionVal = ScriptCommands.replaceCallback(entryKey, lineResult, inputText2);
												// A callback counts only when it returned text that
												// differs from the line. That text is appended to
												// this pass's output, and runAgain makes the next
												// pass interpret it.
												boolean calledBack = functionVal != null && ParseUtil.equalsMaybeIgnoreCase(functionVal, lineResult, false) == false;
												if (calledBack)
												{
													DebugLog.dbg_log("局_回调获得文本  " + functionVal, "");
													entryContent = StringUtils.trim(entryContent + "\n" + functionVal);
													lineResult = functionVal;
													runAgain = true;
												}
												// A line that defines variables yields one pair per
												// definition. The pairs are stored, and the line
												// itself is left out of the output.
												ArrayList<Object> arrayListResult = MessageTemplate.parseVariable(entryKey, lineResult, inputText2);
												if (arrayListResult.size() > 0)
												{
													int i = 0;
													while (i < arrayListResult.size())
													{
														// Entries that are not exactly a name and a value
														// are ignored.
														if (((ArrayList)arrayListResult.get(i)).size() == 2)
														{
															variables.put((String)((ArrayList)arrayListResult.get(i)).get(0),
																		  (String)((ArrayList)arrayListResult.get(i)).get(1));
														}
														i++;
													}
												}
												else if (!calledBack)
												{
													// Only %x% with a one-character name is filled, from
													// the variable stored as "〖var〗x〖/var〗". A name that
													// was never set becomes the text "null". Longer
													// names are left as they are. A substitution forces
													// another pass, unless the value brings back its own
													// placeholder, which would then never run out.
													Matcher m4 = SafePattern.compile("%((?!%)([\\s\\S]*?))%", 0).matcher(lineResult);
													while (m4.find())
													{
														String varName = SafeMatcher.groupAt(m4, 1);
														if (varName.length() == 1)
														{
															lineResult = StringUtils.replaceVariable(lineResult, SafeMatcher.groupAt(m4, 0), String.valueOf(variables.getAsString("〖var〗" + varName + "〖/var〗")), "", "", "", "", "", "", "", "");
															runAgain = runAgain || lineResult.indexOf(SafeMatcher.groupAt(m4, 0)) == -1;
														}
													}
													// Every kept line is appended, whether substituted
													// or not. This text is what the next pass or
													// removeExpr reads.
													entryContent = StringUtils.trim(entryContent + "\n" + lineResult);
												}
											}
										}
									}
								}
							}
						}
					}
					
					// Normal flow goes to the next line. End and jump lines have already moved
					// nextIndex.
					lineIndex = nextIndex;
				}
		
			}
		}
		catch (Exception ex)
		{
			// Any exception in a line ends the run. The error, with the rule key and the one-based
			// line number, goes to the bot log, an on-screen error and Umeng's error report, and
			// the caller gets the failure marker.
			GlobalState.sender.logInfo("词库：\n" + "当前指令：" + entryKey + "\n" + "错误代码行：" + String.valueOf(index + 1) + "\n" + ThrowableFormatter.format(ex), -1);
			AppContext.showError("词库：\n" + "当前指令：" + entryKey + "\n" + "错误代码行：" + String.valueOf(index + 1) + "\n" + ThrowableFormatter.format(ex), false);
			MobclickAgent.reportError(AppContext.sGetApp(), ex);
			return "✍规则匹配失败，无法继续往下操作✍";
		}
	}

	/**
	 * Joins the output lines into the final reply. A line is dropped when the text before its
	 * first ':' is exactly one character long, as with "奖:%随机数1-20%" in the default dictionary. A
	 * line such as "🌼获得金币:7" has a longer prefix and stays. Kept lines are joined with no
	 * separator and trimmed at each step.
	 */
	public static String removeExpr(String entryKey, String entryContent, String inputText){
		String[] lines = StringUtils.split(entryContent, "\n");
		String retMsg2 = "";
		for (int i=0; i < lines.length; i++)
		{
			String lineText = lines[i];
			if (StringUtils.length(StringUtils.substringBefore(lineText, ":", 1, false)) > 1 || StringUtils.length(StringUtils.substringBefore(lineText, ":", 1, false)) <= 0)
			{
				retMsg2 = StringUtils.trim(retMsg2 + lineText);
			}
		}
		return retMsg2;
	}

	/**
	 * Creates the data, plugins and config folders under miniRobot/DictionaryV8 on shared storage
	 * when they are missing, after GlobalState.init. It then writes the default files and loads
	 * the administrators.
	 */
	public static void initDirectories(){
		GlobalState.init();

		if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data"))
		{
			StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/data");
		}

		if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/plugins"))
		{
			StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/plugins");
		}

		if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/config"))
		{
			StoragePaths.createDir(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/config");
		}

		initDefaultFiles();
	}

	/**
	 * The sample dictionary and root.ini are written only when they do not exist, so existing
	 * files are never overwritten.
	 */
	public static void initDefaultFiles(){
		if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/plugins/dic.txt"))
		{
			// The sample shows the rule format: a key line, one-character variable lines, if,
			// return and if-end lines, command lines in $…$ and output lines. After a blank line
			// comes an internal rule whose regex key has a capture group.
			FileUtils.writeText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/plugins/dic.txt", 
								"签到\n"
								+ "签:$读 游戏/签到/签到时间 %ID% 0$\n"
							    + "累:$读 游戏/签到/累计签到 %ID% 1$\n"
								+ "奖:%随机数1-20%\n"
								+ "如果:%时间dd%==%签%\n"
								+ "今天已经签到过了，请明日再来\n"
								+ "返回\n"
								+ "如果尾\n"
								+ "$调用 1 增加金币 %奖%$\n"
								+ "$写 游戏/个人信息/体力 %ID% 100$\n"
								+ "$写 游戏/签到/签到时间 %ID% %时间dd%$\n"
								+ "$写 游戏/签到/累计签到 %ID% [%累%+1]$\n"
								+ "——签到成功——\\r\n"
								+ "🌼获得金币:%奖%\\r\n"
								+ "🌼累计签到:%累%\\r\n"
								+ "\n"
								+ "\n"
								+ "[内部]增加金币 ([\\s\\S]*)\n"
								+ "金:$读 游戏/货币/金币 %ID% 0$\n"
								+ "$写 游戏/货币/金币 %ID% [%金%+%参数1%]$",
								false, "UTF-8");
		}

		if (!StoragePaths.pathExists(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/root.ini"))
		{
			// root.ini starts with a creation-time line, and the SG section then receives the
			// initial 管理员 value.
			FileUtils.writeText(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/root.ini", 
								TimeUtils.formatNow("yyyy年MM月dd日 HH时mm分ss秒 E") + "\n",
								false, "UTF-8");
			IniFile.writeValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/root.ini", 
							   "SG", "管理员", "100000000000000000", "UTF-8");
		}

		// This runs even when root.ini already existed, so administrators are loaded on every
		// start.
		loadAdmins();
	}

	/**
	 * Stores a plugin on/off value in config/PluginSwitch.ini and returns the result of
	 * IniFile.writeValue. loadPlugins reads these values under section "SG开关配置", keyed by plugin
	 * name.
	 */
	public static boolean setPluginSwitch(String section, String key, String value){
		return IniFile.writeValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/config/PluginSwitch.ini",
							section, key, value, "UTF-8");
	}

	/**
	 * Reads a value from the same file, falling back to defaultValue.
	 */
	public static String getPluginSwitch(String section, String key, String defaultValue){
		return IniFile.readValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/config/PluginSwitch.ini",
									   section, key, defaultValue, "UTF-8");
	}

	/**
	 * The lock keeps two reloads from interleaving, and is released even when one fails. Clearing
	 * first means rules from plugins that are now switched off disappear.
	 */
	public static void loadPlugins(){
		// Collects the paths of the .txt files found under plugins.
		ArrayList<String> pluginPaths = new ArrayList<>();
		lock.lock();
		try
		{
			GlobalState.store.clearAll();
			StringCollectionUtil.clearStrings(GlobalState.ruleKeys);
		
			boolean includeEmpty = true;
			boolean useCase = true;
			boolean allowRepeat = false;
			app.file.FileUtils.listFilePaths(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/plugins", 
											 "txt", true, pluginPaths, 
											 includeEmpty, useCase, allowRepeat);
			for (int i=0; i < pluginPaths.size(); i++)
			{
				// The plugin name is the path after the plugins folder, and it is also the switch
				// key.
				String pluginName = StringUtils.substringAfterLast(pluginPaths.get(i), "miniRobot/DictionaryV8/plugins/", -1, false);
				GlobalState.sender.logInfo("开始装载[" + pluginName + "]", 1);
			
				// A plugin with no switch entry reads as "false" and is skipped, so a new file
				// loads only once its switch holds another value.
				String pluginSwitchValue = getPluginSwitch("SG开关配置", pluginName,"false");
				if (ParseUtil.equalsMaybeIgnoreCase("false", 
													pluginSwitchValue, 
													false))
				{
					GlobalState.sender.logInfo("装载词库失败[" + pluginName + "],词库开关状态：false", 1);
				}
				else
				{
					// The file is read as bytes and decoded as UTF-8. Its rules are appended in
					// the order the paths were listed, which becomes their match order.
					loadDictionary(ParseUtil.bytesToStringWithCharset(FileUtils.readBytes(pluginPaths.get(i)),
																	  "UTF-8"));
					GlobalState.sender.logInfo("装载词库成功[" + pluginName + "],词库开关状态：true", 1);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Returns [key, body] for the first key in ruleKeys order that matches, or an empty list
	 * when none does. Comment lines are removed from the body.
	 */
	public static ArrayList<String> findMatchingRule(String inputText){
		ArrayList<String> matchedArray = new ArrayList<>();
		// keys only serves as a check that the store returned something. The search itself walks
		// ruleKeys.
		String[] keys = GlobalState.store.allKeys();
		int count = GlobalState.ruleKeys.size();
		StringCollectionUtil.clearStrings(matchedArray);
		
		if (keys == null)
		{
			return matchedArray;
		}
		
		// ruleKeys sets the match order, so a rule loaded earlier wins over a later one that
		// would also match.
		for (int i = 0; i < count; i++)
		{
			String text = GlobalState.ruleKeys.get(i);
			DebugLog.dbg_log(text + "88888888888888888888888" + String.valueOf(keys.length) + "999" + inputText, "");
			if (inputText != null && text != null)
			{
				// Each key is compiled as a regex on every call.
				Matcher m = SafePattern.compile(text, 0).matcher(inputText);
				DebugLog.dbg_log(m + "  " + text + "  " + inputText + "---------", "");
				if (m.find())
				{
					// Ordinary input needs a match equal to the whole input, so key "签到" does not
					// fire on "签到啊". Input starting with "[内部]", "#内部#" or "[系统]" is accepted on
					// any partial match.
					if (SafeMatcher.group(m).equals(inputText) || ((inputText.length() >= 4 && (ParseUtil.equalsMaybeIgnoreCase("[内部]", inputText.substring(0, 4), false) || ParseUtil.equalsMaybeIgnoreCase("#内部#", inputText.substring(0, 4), false))) || (inputText.length() >= 4 && ParseUtil.equalsMaybeIgnoreCase("[系统]", inputText.substring(0, 4), false))))
					{
						StringCollectionUtil.addString(matchedArray, text);
						DebugLog.dbg_log(new StringBuilder().append("前---").append("").toString(), "");
						// The stored block still starts with its key line, which dropLeading
						// removes. A missing value gives an empty body.
						String text3 = GlobalState.store.decodeString(text, null);
						if (text3 != null)
						{
							text3 = StringUtils.dropLeading(text3, 1);
						}
						else
						{
							text3 = "";
						}
						DebugLog.dbg_log("后---" + text3, "");
						DebugLog.dbg_log(text3 + "---------------", "");
						String[] lines = StringUtils.split(text3, "\n");
						String body = "";
						for (int j = 0; j < lines.length; j++)
						{
							String text2 = StringUtils.trim(lines[j]);
							// Comment lines start with //, ## or &&
							if (!(StringUtils.length(text2) >= 2 && (text2.substring(0, 2).equals("//") || text2.substring(0, 2).equals("##") || text2.substring(0, 2).equals("&&"))))
							{
								body = body + "\n" + text2;
							}
						}
						DebugLog.dbg_log("等到的内容" + StringUtils.trim(body), "");
						StringCollectionUtil.addString(matchedArray, StringUtils.trim(body));
						return matchedArray;
					}
				}
				
			}
		}
	
		return matchedArray;
	}

	/**
	 * Adds each comma-separated ID from the SG/管理员 value of root.ini to GlobalState.admins.
	 * Nothing is removed from the list here, so IDs from an earlier load stay.
	 */
	public static void loadAdmins(){
		String[] adminArray = StringUtils.split(IniFile.readValue(StoragePaths.getSdcardDir() + "miniRobot/DictionaryV8/root.ini", 
										"SG", "管理员", "", "UTF-8"), ",");
		
		for (int i=0; i < adminArray.length; i++)
		{
			StringCollectionUtil.addString(GlobalState.admins, adminArray[i]);
		}
	}
}
