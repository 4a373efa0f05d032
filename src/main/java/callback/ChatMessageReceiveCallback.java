/*
 * Turns each raw service message into a Message and routes it by type to the one Face2FaceFragment
 * this callback holds. Chat lines are shown as received, and file-transfer content is decoded into
 * a progress entity. Login and logout content switches the online state and can start queued
 * sends. Every other type goes through showSystemContent, which reads the content as JSON flags
 * that drive the fragment's socket and online state. When the content is not JSON, it is shown as
 * plain text instead.
 */
package callback;

import com.dorlara.fileTransfer.bean.ChatTransferFileEntity;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.Face2FaceFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.connection.ServiceConnectionBase;
import app.device.JsonUtil;
import app.log.LogUtil;

/**
 * 面对面聊天：处理服务传回的消息（聊天、文件传输进度、上下线、本地系统消息）并显示在聊天页面
 */
public class ChatMessageReceiveCallback implements ServiceConnectionBase.MessageListener {
    private static String TAG = "ChatMessageReceiveCallback";
    private Face2FaceFragment fragment;

    public ChatMessageReceiveCallback(Face2FaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(String text) {
        LogUtil.debug(TAG, "chatMessageRec==" + text);
        // Handling stops here for null text or for a fragment that has no activity, because
        // getString and the show calls below need an attached fragment.
        if (text == null || fragment.getActivity() == null) {
            return;
        }
        try {
            Message message = new Message(text);
            String type = message.getType();
            String content = message.getContent() == null ? "" : message.getContent();
            // A message without a sender user is labelled with the localized system name.
            String sender = message.getSendUser() == null ? fragment.getString(R.string.chat_system)
                    : message.getSendUser().getUsername();
            if (Message.MESSAGE_TYPE_CHAT_CONTENT.equals(type)) {
                fragment.showChatContent(sender, true, content);
                if (fragment.isAutoDebug()) {
                    // In auto-debug mode, each received chat line posts SYSTEM_SEND_INFO_FLAG to
                    // the fragment's handler one second later.
                    fragment.getHandler().sendEmptyMessageDelayed(Face2FaceFragment.SYSTEM_SEND_INFO_FLAG, 1000);
                }
            } else if (Message.MESSAGE_TYPE_FILE_TRANSFER.equals(type)) {
                ChatTransferFileEntity entity = JsonUtil.getInstance().fromJson(content, ChatTransferFileEntity.class);
                fragment.showTransferFileProgress(message.getSendUser(), entity);
                // Once the entity reports the done flag, the fragment's current transfer entity is
                // cleared.
                if (ChatTransferFileEntity.TRANSFER_FLAG_DONE.equals(entity.getTransferFlag())) {
                    fragment.setTransferringFileEntity(null);
                }
            } else if (Message.MESSAGE_TYPE_LOGIN_LOGOUT.equals(type)) {
                if (content.startsWith("login_succ")) {
                    fragment.setOnline(true);
                    fragment.showChatContent(sender, true, content);
                    // After a successful login, any paths already waiting in sendPaths are sent
                    // right away.
                    if (fragment.getSendPaths() != null && fragment.getSendPaths().size() > 0) {
                        fragment.transferFile();
                    }
                } else if (content.equals("exit") || content.equals("server_shutdown")) {
                    fragment.setOnline(false);
                    fragment.showChatContent(sender, true, content);
                } else {
                    showSystemContent(sender, content);
                }
            } else {
                showSystemContent(sender, content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地系统消息：内容为JSON时按flag处理，否则直接显示
     */
    private void showSystemContent(String sender, String content) {
        try {
            // Content that is not JSON, e.g. plain "hello", throws here and is shown unchanged by
            // the catch below.
            JSONObject json = new JSONObject(content);
            // optString returns an empty string when flag is absent, so no branch matches and only
            // infos can still be shown.
            String flag = json.optString("flag");
            if (flag.equals("transferFileSocketCreated")) {
                fragment.fileSocketConnected();
            } else if (flag.equals("MSG_FROM_CLIENT_MESSENGER")) {
                // This flag can only turn the state online; an onlineUserNum of 0 or a missing
                // count leaves the state as it was.
                if (json.optInt("onlineUserNum") > 0) {
                    fragment.setOnline(true);
                }
            } else if (flag.equals("exit")) {
                fragment.setOnline(false);
            } else if (flag.equals("logout_succ")) {
                // After a logout, the state follows the remaining count: onlineUserNum 2 stays
                // online, while 0 or a missing field goes offline.
                fragment.setOnline(json.optInt("onlineUserNum") > 0);
            }
            // infos is shown whatever the flag, including when no flag matched.
            if (json.has("infos")) {
                fragment.showChatContent(sender, true, json.optString("infos"));
            }
        } catch (JSONException e) {
            fragment.showChatContent(sender, true, content);
        }
    }
}
