/*
 * Wraps the bot platform's REST calls and the gateway heartbeat, building each URL from
 * QqBotConfig.baseUrl and signing it with an Authorization value of "Bot " plus the access token,
 * a dot and the app id. Requests leave by four routes: request() for JSON calls, the HttpClient
 * field for hand-built multipart bodies and some JSON bodies, OkHttpRequest for the lookup
 * methods, and BlockingHttp for banning, image replies and recalls. Send outcomes are reported to
 * the MainActivity given to setListener, which must run before any method that logs. The parse
 * helpers read gateway event JSON to classify events and pull out the user's command text.
 */
package teltalix.com;

import app.text.StringUtils;
import app.file.StoragePaths;
import anzh.mmmk.wlcz.BlockingHttp;
import app.util.JsonPath;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import hsh.Java.gn.JSON.SafeJsonObject;
import hsh.Java.jb.ByteArrays;
import hsh.Java.jb.StreamUtil;
import hsh.Java.jb.ThrowableFormatter;
import hsh.Java.jb.FileUtils;
import hsh.Java.jb.ParseUtil;
import app.ui2.HttpResponse;
import app.ui2.HttpRequest;
import app.ui2.DebugLog;
import app.ui2.AppContext;
import app.ui2.WebSocketSession;
import hsh.anzh.wl.OKHTTPfw.OkHttpRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class QqBotApi
{
    /**
     * HTTP sender used by the multipart message methods, the two mute calls and DM session
     * creation; each call passes the content type and Authorization value explicitly and an
     * absolute URL.
     */
    protected HttpClient sender = new HttpClient();

    /**
     * Receives log lines through appendLog; it stays null until setListener runs, so each method
     * that logs a result depends on setListener having been called first.
     */
    protected MainActivity listener;

    public void setListener(MainActivity listener)
    {
        this.listener = listener;
        // Publishing this instance through GlobalState lets other code reach the same sender once
        // a listener is attached.
        GlobalState.sender = this; // 注册全局实例
    }

    public String request(String url, int type, String params)
    {
        // Config is read on every call, so a token changed in QqBotConfig takes effect on the next
        // request without rebuilding this object.
        final String HEADERS = "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId;

        HttpResponse resp = new HttpResponse();
        // The method name is looked up only for the error report below; for example type 5 labels
        // the request DELETE. A code outside 0 to 6 has no key in the table.
        String strType = JsonPath.getString("{\n" + "    \"0\": \"GET\",\n" + "    \"1\": \"POST\",\n"
                + "    \"2\": \"HEAD\",\n" + "    \"3\": \"PUT\",\n" + "    \"4\": \"OPTIONS\",\n"
                + "    \"5\": \"DELETE\",\n" + "    \"6\": \"TRACE\"\n}", String.valueOf(type));
        // url is a path relative to baseUrl, such as "guilds/123", so callers of request() never
        // pass the host.
        String strUrl = QqBotConfig.baseUrl + url;
        byte[] bytRes = HttpRequest.request(strUrl, type, params, null, HEADERS, true, null, 0, 5000, resp);
        String strRes = ParseUtil.bytesToString(bytRes);
        // Any status other than 200 replaces the body with a multi-line report, so callers that
        // look for an "id" field treat it as a failure; a 204 with an empty body also takes this
        // path.
        if (resp.statusCode != 200)
        {
            // 报错信息中的请求头隐藏真实凭据
            return "接口报错信息如下：" + '\n' + "【请求地址】：" + strUrl + '\n' + "【请求方式】：" + strType + '\n' +
                    "【请求体】：" + params + '\n' + "【请求头】：" + "Content-Type: application/json\nAuthorization: Bot Appid隐藏.Token隐藏" + '\n' + "【响应体】：" + strRes + '\n' +
                    "【响应头】：" + resp.headers;
        }
        // On status 200 the decoded body is returned unchanged.
        return strRes;
    }

    /**
     * 获取子频道信息   ------------------------------------------------------
     */
    public String getChannel(String channelId)
    {
        // The body is read whatever the status, so an error JSON from the server comes back as the
        // result just like a normal reply.
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        String tempbaseUrl = QqBotConfig.baseUrl + "channels/";
        tempbaseUrl += channelId;

        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(tempbaseUrl, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);

        String res = StreamUtil.readStream(response.body());
        DebugLog.dbg_log("888" + res + " " + tempbaseUrl, "");
        return res;
    }

    /**
     * Sends op 1 with d set from the session state. When lastSequence is 0 the frame is
     * {"op":1,"d":null}; otherwise d is the last sequence number.
     */
    public void sendHeartbeat(WebSocketSession webSocketClient)
    {
        String message = "{\"op\":1,\"d\":[d]}";
        String s = QqBotConfig.lastSequence == 0 ? "null" : String.valueOf(QqBotConfig.lastSequence);
        message = StringUtils.replacePlaceholders(message, "[d]", s, "", "", "", "", "", "", "", "");
        try
        {
            // Writing only when the session reports open and neither closing nor closed means a
            // heartbeat due on a dropped socket is skipped silently rather than queued.
            if (!webSocketClient.isClosed() && !webSocketClient.isClosing()
                    && webSocketClient.isOpen())
            {
                webSocketClient.sendText(message);
            }
        } catch (Exception e)
        {
            // A send failure is logged and swallowed, so the exception never reaches the caller.
            AppContext.log("1111" + ThrowableFormatter.format(e), false);
        }

    }

    //channels/:channel_id/messages/:message_id/reactions/:type/:id
    public String addReaction(String channelId, String messageId, String type, String id)
    {
        // Uses request() with type code 3, which its table labels PUT, and an empty body; the
        // emoji type and id travel as path segments.
        String result = request("channels/" + channelId + "/messages/" + messageId + "/reactions/" + type + "/" + id, 3, "");
        // Logged at level 0 whatever happened, since the result is either the body or the error
        // report.
        this.listener.appendLog("发表表情表态>>" + result, 0, 0);
        return result;
    }

    public String replyMessageWithImage(String message, String image_path, String channelid, String msgid, boolean isPrivate)
    {
        String url = "";
        String tempbaseUrl = "";
        // Nothing is sent when both text and image path are empty; the empty result has no "id",
        // yet no failure line is logged on this path.
        if (ParseUtil.equalsMaybeIgnoreCase("", message, false) && ParseUtil.equalsMaybeIgnoreCase("", image_path, false))
        {
            return "";
        }
        // Guild channels post to channels/{id}/messages and private sends to dms/{id}/messages,
        // both as absolute URLs.
        if (!isPrivate)
        {
            tempbaseUrl = QqBotConfig.baseUrl + "channels/";
            tempbaseUrl += channelid;
            url = tempbaseUrl + "/messages";
        } else if (isPrivate)
        {
            tempbaseUrl = QqBotConfig.baseUrl + "dms/";
            tempbaseUrl += channelid;
            url = tempbaseUrl + "/messages";
        }

        // Literal backslash-n and backslash-r sequences typed in the text become carriage returns
        // before the text is placed in its form field.
        message = StringUtils.replacePlaceholders(message, "\\n", "\r", "\\r", "\r", "", "", "", "", "", "");
        byte[] data1 = null;
        byte[] data2 = null;
        byte[] data3 = null;
        // Three layouts follow: text plus image, image only, and text only. Each part opens with
        // the boundary line and a Content-Disposition header, then a blank line and the value.
        if (!ParseUtil.equalsMaybeIgnoreCase("",message,false) && !ParseUtil.equalsMaybeIgnoreCase("",image_path,false))
        {
            String body = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"msg_id\"" + "\n" +
                    "\n[msg_id]";
            body = body.replace("[msg_id]", msgid);
            // Each text part ends in a newline so the next boundary line starts on a line of its
            // own.
            data1 = (body + "\n").getBytes();
            body = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"content\"" + "\n" +
                    "\n[content]";
            body = body.replace("[content]", message);
            data2 = (body + "\n").getBytes();
            data3 = ByteArrays.concat(data1, data2);
            // A missing image file is skipped without notice, leaving a text-only body under the
            // same boundary.
            File imgFile = new File(image_path);
            if (imgFile.exists())
            {
                byte[] data_img = FileUtils.readBytes(image_path);
                // The image is always labelled 1.png with type image/png whatever the file holds;
                // its bytes follow the blank line unchanged.
                String imageHeader = "-----------------------------7df3881011030c\n" +
                        "Content-Disposition: form-data; name=\"file_image\"; filename=\"1.png\"" + "\n" +
                        "Content-Type: image/png" +
                        "\n" + "\n";
                byte[] data_image1 = imageHeader.getBytes();
                data3 = ByteArrays.concat(data3, data_image1, data_img);
            }

            // Image bytes carry no trailing newline, so one is added before the closing line,
            // which is the part delimiter followed by two dashes.
            data3 = ByteArrays.concat(data3, "\n".getBytes(), "-----------------------------7df3881011030c--".getBytes());


        } else if (!ParseUtil.equalsMaybeIgnoreCase("",image_path,false))
        {
            // Image only: a msg_id part plus the image; if the file is missing, the body holds
            // just the msg_id part.
            String body = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"msg_id\"" + "\n" +
                    "\n[msg_id]";
            body = body.replace("[msg_id]", msgid);
            data1 = (body + "\n").getBytes();

            File imgFile = new File(image_path);
            if (imgFile.exists())
            {
                byte[] data_img = FileUtils.readBytes(image_path);
                String imageHeader = "-----------------------------7df3881011030c\n" +
                        "Content-Disposition: form-data; name=\"file_image\"; filename=\"1.png\"" + "\n" +
                        "Content-Type: image/png" + "\n" + "\n";
                byte[] data_image1 = imageHeader.getBytes();
                data1 = ByteArrays.concat(data1, data_image1, data_img);
            }
            data3 = ByteArrays.concat(data1, "\n".getBytes(), "-----------------------------7df3881011030c--".getBytes());
        } else if (!ParseUtil.equalsMaybeIgnoreCase("",message,false))
        {
            String body = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"msg_id\"" + "\n" +
                    "\n[msg_id]";
            body = body.replace("[msg_id]", msgid);
            data1 = (body + "\n").getBytes();

            body = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"content\"" + "\n" +
                    "\n[content]";
            body = body.replace("[content]", message);
            data2 = (body + "\n").getBytes();
            data3 = ByteArrays.concat(data1, data2);
            // data2 already ends in a newline, so the closing line follows directly, without the
            // extra newline the two image branches add.
            data3 = ByteArrays.concat(data3, "-----------------------------7df3881011030c--".getBytes());
        }
        // Type code 1 with a multipart content type; the boundary named here has to match the
        // delimiter lines written into the body above, or the server cannot split the parts.
        String res = sender.sendRequest(url, 1, data3, "UTF-8", null,
                null, null, "multipart/form-data; boundary=---------------------------7df3881011030c",
                "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, null, null, null, null, null, null);
        DebugLog.dbg_log("发送消息" + res + " " + url, "");
        // A reply with no "id" field counts as a failure and is logged at level -1; successful
        // sends log nothing.
        if (JsonPath.getString(res, "id") == null)
        {
            this.listener.appendLog("发送字节消息>>" + res, -1, 0);
        }
        return res;

    }

    /**
     * object is a flat JSON object whose top-level keys become form fields, except file_image,
     * whose value names an image file under the bot's image folder.
     */
    public String sendMessage(String object, String channelid, boolean isPrivate)
    {
        String url = "";
        String tempbaseUrl = "";
        if (ParseUtil.equalsMaybeIgnoreCase("", object, false))
        {
            return "";
        }
        if (!isPrivate)
        {
            tempbaseUrl = QqBotConfig.baseUrl + "channels/";
            tempbaseUrl += channelid;
            url = tempbaseUrl + "/messages";
        } else if (isPrivate)
        {
            tempbaseUrl = QqBotConfig.baseUrl + "dms/";
            tempbaseUrl += channelid;
            url = tempbaseUrl + "/messages";
        }


        String file_image = "";
        // Keys are visited in the order listKeysAt returns them; for {"content":"hi","msg_id":"9"}
        // the body gets two text parts joined by a single newline.
        String[] keys = JsonPath.listKeysAt(object, "");
        String tempbody = "";
        for (int i = 0; i < keys.length; i++)
        {
            // file_image is never sent as a text field; its value is kept only as a file name
            // relative to imageDir.
            if (ParseUtil.equalsMaybeIgnoreCase("file_image", keys[i], false))
            {
                file_image = JsonPath.getString(object, keys[i]);
            } else
            {
                // The first part starts tempbody, and each later part is prefixed with a newline
                // so its boundary line begins a fresh line.
                if (ParseUtil.equalsMaybeIgnoreCase("", tempbody, false))
                {
                    tempbody = "-----------------------------7df3881011030c\n" +
                            "Content-Disposition: form-data; name=\"【参数名字】\"" + "\n" +
                            "\n【参数值】";
                    tempbody = StringUtils.replacePlaceholders(tempbody, "【参数名字】", keys[i], "【参数值】", JsonPath.getString(object, keys[i]), "", "", "", "", "", "");
                } else
                {
                    tempbody += "\n" + StringUtils.replacePlaceholders("-----------------------------7df3881011030c\n" +
                            "Content-Disposition: form-data; name=\"【参数名字】\"" + "\n" +
                            "\n【参数值】", "【参数名字】", keys[i], "【参数值】", JsonPath.getString(object, keys[i]), "", "", "", "", "", "");
                }
            }
        }
        byte[] data2 = null;
        byte[] data3 = null;
        String imgType = "\n";
        // A name that resolves outside this folder, such as "../x.png", is cleared, and the
        // message goes out without an image.
        String imageDir = StoragePaths.getSdcardDir() + "miniRobot/图片数据/";
        if (!ParseUtil.equalsMaybeIgnoreCase("",file_image,false) && !isInsideFolder(imageDir, file_image))
        {
            file_image = "";
        }
        if (!ParseUtil.equalsMaybeIgnoreCase("",file_image,false))
        {
            // The image part goes first, then the text fields, then a newline and the closing
            // line.
            byte[] data_img = FileUtils.readBytes(imageDir + file_image);
            String imageHeader = "-----------------------------7df3881011030c\n" +
                    "Content-Disposition: form-data; name=\"file_image\"; filename=\"1.png\"" + "\n" +
                    "Content-Type: image/png" +
                    "\n" + "\n";
            byte[] data_image1 = imageHeader.getBytes();
            data2 = ByteArrays.concat(data_image1, data_img, "\n".getBytes());


            data3 = tempbody.getBytes();


            // Resulting order: image header, image bytes, newline, the text parts, newline,
            // closing line.
            data3 = ByteArrays.concat(data2, data3, (imgType + "-----------------------------7df3881011030c--").getBytes());


        } else
        {
            // Without an image the body is the text parts and the closing line; an object holding
            // only file_image leaves tempbody empty, so the body is just a newline and the closing
            // line.
            data3 = tempbody.getBytes();
            data3 = ByteArrays.concat(data3, (imgType + "-----------------------------7df3881011030c--").getBytes());
        }
        String res =
                sender.sendRequest(url, 1, data3, "UTF-8", null,
                        null, null, "multipart/form-data; boundary=---------------------------7df3881011030c",
                        "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, null, null, null, null, null, null);
        DebugLog.dbg_log("发送消息" + res + " " + url + "   " + object, "");
        // The logged text is the response's "message" field, which is null when the reply has no
        // such key.
        if (JsonPath.getString(res, "id") == null)
        {
            this.listener.appendLog("发送字节消息>>" + JsonPath.getString(res, "message"), -1, 0);
        }
        return res;

    }

    /**
     * Checks that name, resolved against baseDir, stays inside baseDir after canonicalisation,
     * which resolves ".." segments and symbolic links.
     */
    private static boolean isInsideFolder(String baseDir, String name)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            // The separator suffix stops a sibling with the same prefix from passing: with base
            // /sd/img, the target /sd/img2/a.png fails because it does not start with /sd/img/. A
            // name resolving to baseDir itself fails too.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e)
        {
            // If either path cannot be canonicalised, the name is rejected.
            return false;
        }
    }

    public String deleteRole(String guildId, String roleId)
    {
        // Type code 5, labelled DELETE in request's table, with an empty body.
        String result = request("guilds/" + guildId + "/roles/" + roleId, 5, "");
        this.listener.appendLog("删除频道身份组>>" + result, 0, 0);
        return result;
    }

    public String createRole(String guild_id, String name, String color, String hoist)
    {
        // Only non-empty arguments become fields, so an empty argument leaves its key out of the
        // body entirely.
        JSONObject jsonObject = new JSONObject();
        if (!ParseUtil.equalsMaybeIgnoreCase("",name,false))
        {
            SafeJsonObject.putString(jsonObject, "name", name);
        }
        if (!ParseUtil.equalsMaybeIgnoreCase("",color,false))
        {
            // color and hoist go out as JSON numbers produced by parseLongOrZero, not as the
            // strings passed in.
            SafeJsonObject.putLong(jsonObject, "color", ParseUtil.parseLongOrZero(color));
        }
        if (!ParseUtil.equalsMaybeIgnoreCase("",hoist,false))
        {
            SafeJsonObject.putLong(jsonObject, "hoist", ParseUtil.parseLongOrZero(hoist));
        }
        String strParams = SafeJsonObject.toStringIndented(jsonObject, 0);
        // Type code 1, labelled POST, to guilds/{id}/roles.
        String result = request("guilds/" + guild_id + "/roles", 1, strParams);
        this.listener.appendLog("创建频道身份组>>" + result, 0, 0);
        return result;
    }

    public String addChannelRoleMember(String guildId, String userId, String roleId, String channelId)
    {
        String strParams = "";
        // With a channel id the body names that channel, e.g. {"channel":{"id":"123"}}; the id is
        // inserted unescaped, so it must not contain quotes. Without one the body is {}.
        if (!ParseUtil.equalsMaybeIgnoreCase("",channelId,false))
        {
            strParams = "{\n  \"channel\": { \"id\": \"[channel]\" }\n}";
            strParams = StringUtils.replacePlaceholders(strParams, "[channel]", channelId, "", "", "", "", "", "", "", "");
        } else
        {
            strParams = "{}";
        }
        // Type code 3 (PUT in request's table) adds the member to the role.
        String result = request("guilds/" + guildId + "/members/" + userId + "/roles/" + roleId, 3, strParams);
        this.listener.appendLog("创建频道身份组成员>>" + result, 0, 0);
        return result;
    }

    public String removeChannelRoleMember(String guildId, String userId, String roleId, String channelId)
    {
        String strParams = "";
        if (!ParseUtil.equalsMaybeIgnoreCase("",channelId,false))
        {
            strParams = "{\n  \"channel\": { \"id\": \"[channel]\" }\n}";
            strParams = StringUtils.replacePlaceholders(strParams, "[channel]", channelId, "", "", "", "", "", "", "", "");
        } else
        {
            strParams = "{}";
        }
        // Same path and body as adding a member, with type code 5 (DELETE in request's table) to
        // remove them.
        String result = request("guilds/" + guildId + "/members/" + userId + "/roles/" + roleId, 5, strParams);
        this.listener.appendLog("删除频道身份组成员>>" + result, 0, 0);
        return result;
    }

    //禁言接口   整体禁言
    public String muteGuild(String guildId, String muteSeconds, String muteEndTimestamp, String muteMembers)
    {
        // Built as an absolute URL, as for every HttpClient call in this class.
        String url = QqBotConfig.baseUrl + "guilds/" + guildId + "/mute";

        String body = "";
        // With no end timestamp, the key and its placeholder are cut from the template;
        // muteSeconds "60" then gives a body whose only field is "mute_seconds": "60", after a
        // blank line.
        if (ParseUtil.equalsMaybeIgnoreCase("", muteEndTimestamp, false))
        {
            body = "{\n" +
                    "  \"mute_end_timestamp\": \"[mute_end_timestamp]\",\n" +
                    "  \"mute_seconds\": \"[mute_seconds]\"\n" +
                    "}";
            body = StringUtils.replacePlaceholders(body, "\"mute_end_timestamp\": \"[mute_end_timestamp]\",", "", "", "", "", "", "", "", "", "");
        } else
        {
            body = "{\n" +
                    "  \"mute_end_timestamp\": \"[mute_end_timestamp]\",\n" +
                    "  \"mute_seconds\": \"[mute_seconds]\"\n" +
                    "}";
        }
        // Both values go in as JSON strings, and quotes inside them are not escaped.
        body = StringUtils.replacePlaceholders(body, "[mute_seconds]", muteSeconds, "[mute_end_timestamp]", muteEndTimestamp, "", "", "", "", "", "");
        DebugLog.dbg_log(body, "");
        // Type code 2 on HttpClient with a JSON body.
        String res = sender.sendRequest(url, 2, body.getBytes(), "UTF-8", null,
                null, null, "application/json", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, null, null, null, null, null, null);
        DebugLog.dbg_log("888" + res + " " + url, "");
        return res;


    }

    // 禁言接口   精准禁言
    public String muteMember(String guildId, String userId, String muteSeconds, String muteMembers)
    {
        String url = QqBotConfig.baseUrl + "guilds/" + guildId + "/members/" + userId + "/mute";

        // A per-member mute sends only mute_seconds, as a string.
        String body = "{\n" +
                "  \"mute_seconds\": \"[mute_seconds]\"\n" +
                "}";

        body = StringUtils.replacePlaceholders(body, "[mute_seconds]", muteSeconds, "", "", "", "", "", "", "", "");
        DebugLog.dbg_log(body, "");
        String res = sender.sendRequest(url, 2, body.getBytes(), "UTF-8", null,
                null, null, "application/json", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, null, null, null, null, null, null);
        DebugLog.dbg_log("888888-------------------8" + res + " " + url, "");
        return res;


    }

    //删除频道成员接口
    public String banMember(String guildId, String userId, boolean addBlacklist, String deleteHistory)
    {
        // add_blacklist becomes a bare JSON boolean and delete_history_msg_days is inserted
        // unquoted, so deleteHistory must be numeric text such as "7" for the body to parse.
        String body = "{\n" +
                "    \"add_blacklist\": [add_blacklist],\n" +
                "    \"delete_history_msg_days\": [delete_history_msg_days]\n" +
                "}";
        String add_blacklist = "true";
        if (!addBlacklist)
        {
            add_blacklist = "false";
        }
        body = body.replace("[add_blacklist]", add_blacklist);

        body = body.replace("[delete_history_msg_days]", deleteHistory);


        DebugLog.dbg_log(body, "");
        // BlockingHttp gets type code 5, the header block in the same newline-separated form
        // request() uses, and the JSON body as a separate argument.
        return BlockingHttp.request(QqBotConfig.baseUrl + "guilds/" + guildId + "/members/" + userId,
                5,
                "",
                "",
                "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId,
                false,
                "UTF-8",
                "",
                "",
                false,
                null,
                body,
                null,
                null,
                false, true

        );
    }

    // 获取当前频道成员资料   ------------------------------------------------------
    public String getMember(String guildId, String userId)
    {
        // Type code 0, labelled GET in request's table; errors come back as the formatted report.
        return request("guilds/" + guildId + "/members/" + userId, 0, "");
    }

    /**
     * The text inside a JSON string: double quotes and real line breaks are escaped, e.g. say "hi"
     * becomes say \"hi\". A backslash stays as written, so a rule's \n still sends a line break.
     */
    private static String jsonText(String text)
    {
        return text.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 回复普通文本消息
    public String sendReplyText(String message, String channelid, String msgId, boolean isPrivate)
    {
        // Empty text returns "" before any request, so nothing is logged.
        if (ParseUtil.equalsMaybeIgnoreCase("", message, false))
        {
            return "";
        }
        // Escaping quotes and line breaks stops the text from ending the JSON string early; msgId
        // is inserted as given.
        message = jsonText(message);

        String url = "";
        if (!isPrivate)
        {
            // Paths here are relative because request() adds baseUrl.
            url = "channels/" + channelid + "/messages";
        } else if (isPrivate)
        {
            url = "dms/" + channelid + "/messages";
        }

        // Example: text say "hi" with message id 5 gives {"content":"say \"hi\"","msg_id":"5"}.
        String strParams = "{\"content\":\"[content]\",\"msg_id\":\"[msg_id]\"}";
        strParams = StringUtils.replacePlaceholders(strParams, "[content]", message, "[msg_id]", msgId, "", "", "", "", "", "");
        String res = request(url, 1, strParams);

        if (JsonPath.getString(res, "id") == null)
        {
            this.listener.appendLog("发送普通文本>>" + res, -1, 0);
        }
        return res;
    }

    // 回复有图消息
    public String sendImageMessage(String content, String path, String channelId, String msgId, boolean isPrivate)
    {
        if (ParseUtil.equalsMaybeIgnoreCase("", content, false) && ParseUtil.equalsMaybeIgnoreCase("", path, false))
        {
            return "";
        }

        String strParams = "";
        // path is placed in the image field as unescaped text and is never read from disk; content
        // is escaped with jsonText in both branches that carry it.
        if (!ParseUtil.equalsMaybeIgnoreCase("", content, false) && !ParseUtil.equalsMaybeIgnoreCase("", path, false))
        {
            strParams = "{\"content\":\"[content]\",\"image\":\"[image]\",\"msg_id\":\"[msg_id]\"}";
            strParams = StringUtils.replacePlaceholders(strParams, "[content]", jsonText(content), "[msg_id]", msgId, "[image]", path, "", "", "", "");
        } else if (!ParseUtil.equalsMaybeIgnoreCase("", content, false))
        {
            strParams = "{\"content\":\"[content]\",\"msg_id\":\"[msg_id]\"}";
            strParams = StringUtils.replacePlaceholders(strParams, "[content]", jsonText(content), "[msg_id]", msgId, "", "", "", "", "", "");
        } else if (!ParseUtil.equalsMaybeIgnoreCase("", path, false))
        {
            strParams = "{\"image\":\"[image]\",\"msg_id\":\"[msg_id]\"}";
            strParams = StringUtils.replacePlaceholders(strParams, "[image]", path, "[msg_id]", msgId, "", "", "", "", "", "");
        }

        String url = "";
        // Non-private sends go to channels/{id}/messages; private ones reach the last branch and
        // use dms/{id}/messages.
        if (!isPrivate)
        {
            url = QqBotConfig.baseUrl + "channels/" + channelId + "/messages";
        } else if (!isPrivate)
        {
            url = "";
        } else
        {
            url = QqBotConfig.baseUrl + "dms/" + channelId + "/messages";
        }

        // The full URL is passed because BlockingHttp takes a complete address, unlike request().
        String res = BlockingHttp.request(url,
                1,
                "",
                "",
                "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId,
                false,
                "UTF-8",
                "",
                "",
                false,
                null,
                strParams,
                null,
                null,
                false, true

        );

        DebugLog.dbg_log("8888" + res + " " + url + "   " + strParams, "");
        if (JsonPath.getString(res, "id") == null)
        {
            this.listener.appendLog("发送有图消息>>" + res, -1, 0);
        }

        return res;
    }

    // 发送模板消息
    public String sendTemplateMessage(String template, String channelId, boolean isPrivate)
    {
        String url = "";
        if (ParseUtil.equalsMaybeIgnoreCase("", template, false))
        {
            return "";
        }

        if (!isPrivate)
        {
            url = "channels/" + channelId + "/messages";
        } else if (isPrivate)
        {
            url = "dms/" + channelId + "/messages";
        }

        // template must already be a complete JSON message body; it is posted unchanged, and only
        // a missing "id" in the reply is logged.
        String result = request(url, 1, template);
        if (JsonPath.getString(result, "id") == null)
        {
            this.listener.appendLog("发送消息模板>>" + result, -1, 0);
        }
        return result;
    }

    //创建私信会话
    public String createDmSession(String source_guild_id, String recipient_id)
    {
        // The recipient and source guild ids are inserted into the JSON unescaped.
        String body = "{" +

                "\"recipient_id\":\"[recipient_id]\"," +
                "\"source_guild_id\":\"[source_guild_id]\"" +
                "}";
        body = StringUtils.replacePlaceholders(body, "[recipient_id]", recipient_id, "[source_guild_id]", source_guild_id, "", "", "", "", "", "");
        // POST to users/@me/dms; the reply is returned raw and never reported to the listener.
        String res = sender.sendRequest(QqBotConfig.baseUrl + "users/@me/dms", 1,
                body.getBytes(),
                "UTF-8", null, null, null, "application/json", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId, null, null, null, null, null, null);
        DebugLog.dbg_log("创建私信会话:" + res, "");
        return res;
    }

    //获取在线人数接口
    public String getOnlineNums(String channelId)
    {
        // Goes through request(), so a failure comes back as the formatted report rather than the
        // server's JSON.
        String path = "channels/" + channelId + "/online_nums";
        return request(path, 0, "");
    }

    //获取频道身份组
    public String getRoles(String guildId)
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        String url = QqBotConfig.baseUrl + "guilds/" + guildId + "/roles";
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(url, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);


        String res = StreamUtil.readStream(response.body());
        return res;
    }

    // 获取频道的所有成员
    public String getMembers(String guildId, String after)
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        // Members are requested 400 at a time; after is appended unencoded, and an empty value
        // leaves "after=" with nothing after it.
        String url = QqBotConfig.baseUrl + "guilds/" + guildId + "/members?limit=400&after=" + after;
        DebugLog.dbg_log("获取子频道列表->" + QqBotConfig.baseUrl + "guilds/" + guildId + "/members?limit=400&after=" + after, "");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(url, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);
        String res = StreamUtil.readStream(response.body());
        return res;
    }


    // 获取频道列表   ------------------------------------------------------
    public String getChannels(String guildId)
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        String url = QqBotConfig.baseUrl + "guilds/" + guildId + "/channels";
        DebugLog.dbg_log("获取子频道列表->" + QqBotConfig.baseUrl + "guilds/" + guildId + "/channels", "");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(url, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);

        String res = StreamUtil.readStream(response.body());
        return res;
    }

    // 获取频道信息   ------------------------------------------------------
    public String getGuild(String guildId)
    {
        //获取频道信息
        String path = "guilds/" + guildId;
        String res = request(path, 0, "");
        DebugLog.dbg_log("888" + res + " " + path, "");
        return res;
    }

    // 获取用户的频道列表   ------------------------------------------------------
    public String getUserGuilds(String before, String after, int limit)
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        String tempString = "";
        // before and after are skipped when null or the text "null", and limit only when positive.
        // Example: before null, after "10", limit 50 builds "&after=10&limit=50".
        if (before != null && !ParseUtil.equalsMaybeIgnoreCase("null", before, false))
        {
            tempString += "&before=" + before;
        }
        if (after != null && !ParseUtil.equalsMaybeIgnoreCase("null", after, false))
        {
            tempString += "&after=" + after;
        }
        if (limit > 0)
        {
            tempString += "&limit=" + String.valueOf(limit);
        }
        DebugLog.dbg_log("局_拼接" + tempString, "");
        // Dropping the leading "&" gives "after=10&limit=50"; with no parameters at all the URL
        // ends in a bare "?".
        tempString = StringUtils.stripLeading(tempString, "&", 0, false);
        //获取用户频道列表
        String url = QqBotConfig.baseUrl + "users/@me/guilds?" + tempString;

        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(url, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);


        String res = StreamUtil.readStream(response.body());
        DebugLog.dbg_log("bot_获取用户频道列表->" + QqBotConfig.baseUrl + "users/@me/guilds?" + tempString + "  " + res, "");
        return res;
    }

    public String getGatewayUrl()
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();
        HttpParams params = new HttpParams();
        // gatewayPath from config is appended to baseUrl to form the gateway lookup address.
        String tempbaseUrl = QqBotConfig.baseUrl + QqBotConfig.gatewayPath;
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);

        okhttp3.Response response = client.execute(tempbaseUrl, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);
        String gatewayResponse = StreamUtil.readStream(response.body());
        DebugLog.dbg_log(gatewayResponse, "");
        QqBotConfig.appSecret = JsonPath.getString(gatewayResponse, "shards");

        // The "url" field of the gateway reply is returned, or null when the reply lacks it.
        String gatewayUrl = JsonPath.getString(gatewayResponse, "url");
        return gatewayUrl;
    }

    // 获取频道机器人信息
    public String getBotInfo()
    {
        OkHttpRequest client = new OkHttpRequest();
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();

        // Lookup of users/@me; the raw body is logged and returned.
        String url = QqBotConfig.baseUrl + "users/@me";


        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId);
        okhttp3.Response response = client.execute(url, 0, params, headers, -1, -1,
                null, false, false, null, null, null, null);

        String res = StreamUtil.readStream(response.body());
        DebugLog.dbg_log("机器人信息  >>  " + res, "");

        return res;

    }

    public String recallMessage(String channelId, String messageId, boolean hideTip)
    {
        String response = "";
        String apiPath = "";
        // The hidetip query is always present, set to true or false.
        if (hideTip)
        {
            apiPath = "?hidetip=true";
        } else
        {
            apiPath = "?hidetip=false";
        }

        response = BlockingHttp.request(QqBotConfig.baseUrl + "channels/" + channelId + "/messages/" + messageId + apiPath,
                5,
                "",
                "",
                "Content-Type: application/json\nAuthorization: Bot " + QqBotConfig.accessToken + "." + QqBotConfig.appId,
                false,
                "UTF-8",
                "",
                "",
                false,
                null,
                null,
                null,
                null,
                false, true);
        // Success only when the reply is exactly "{}"; anything else, including an empty reply, is
        // logged as a failure at level -1.
        if (ParseUtil.equalsMaybeIgnoreCase("{}", response, false))
        {
            this.listener.appendLog("撤回消息成功>>" + response, 1, 0);
        } else
        {
            this.listener.appendLog("撤回消息失败>>" + response, -1, 0);
        }
        return response;
    }

    public void logInfo(String message, int logLevel)
    {
        // The caller's level is passed through, with 0 as the third argument.
        this.listener.appendLog(message, logLevel, 0);
    }

    /**
     * 直接更新日志
     *
     * @param message 日志消息
     */
    public void logStatus(String message, int isEnd)
    {
        // The level is fixed at 0 and isEnd is passed as the third argument of appendLog.
        this.listener.appendLog(message, 0, isEnd);
    }

    public String parseMessage(String messageText)
    {
        MessageAuthor author = new MessageAuthor();
        // t holds the event type of the gateway frame.
        final String eventType = JsonPath.getString(messageText, "t");
        author.userId = JsonPath.getString(messageText, "d.author.id");
        author.userName = JsonPath.getString(messageText, "d.author.username");
        author.userAvatar = JsonPath.getString(messageText, "d.author.avatar");
        String msg = JsonPath.getString(messageText, "d.content");
        String msgText = "";
        // A frame without d.content is handled as empty text.
        if (msg != null)
        {
            msgText = msg;
        }
        // A plain MESSAGE_CREATE that contains the bot's mention token returns null, so such
        // frames produce no command text.
        if (ParseUtil.equalsMaybeIgnoreCase("MESSAGE_CREATE", eventType, false))
        {
            // The mention token is "<@!" + AppConfig.botId + ">".
            int pos = msgText.indexOf("<@!" + AppConfig.botId + ">", 0);
            if (pos != -1)
            {
                return null;
            }
        }

        if (ParseUtil.equalsMaybeIgnoreCase("AT_MESSAGE_CREATE", eventType, false))  // 艾特
        {
            // Removes the mention token, trims, then drops one leading slash: "<@!42> /help"
            // becomes "/help" and then "help".
            msgText = StringUtils.replaceOccurrence(msgText, "<@!" + AppConfig.botId + ">", -1, false);
            msgText = msgText.trim();
            if (msgText.length() >= 1 && ParseUtil.equalsMaybeIgnoreCase("/", msgText.substring(0, 1), false))
            {
                msgText = StringUtils.replaceOccurrence(msgText, "/", 0, false);
            }
        } else
        {
            // Other events keep their text, only trimmed.
            msgText = msgText.trim();
        }
        return msgText;
    }
    // --- 辅助方法：解析消息 ---

    /**
     * 判断是否是消息事件
     */
    public boolean isMessageEvent(String messageText)
    {
        String eventType = getEventType(messageText);
        // The comparisons are exact and case-sensitive; a frame without t gives null and returns
        // false.
        return "MESSAGE_CREATE".equals(eventType) || "AT_MESSAGE_CREATE".equals(eventType);
    }

    /**
     * 获取事件类型
     */
    public String getEventType(String messageText)
    {
        // Returns null when the frame has no t field.
        return JsonPath.getString(messageText, "t");
    }

}
