/*
 * Runs a TCP listener on port 9898 and gives each accepted socket a role by reading one
 * UTF-encoded JSON message from it. A socket becomes a logged-in chat user (ServerUser), a receive
 * channel, or a send channel (TransferSession). Logged-in users sit in a shared map keyed by id.
 * Every change to the map and every copy of it happens while locked on the map, so broadcasts loop
 * over a copy and send outside the lock. requestFileTransfer stores outgoing paths and asks each
 * user to open a transfer socket. handleConnection later hands those paths to the send channel.
 * Shutdown sets a volatile flag, then connects to itself so the blocked accept wakes, sees the
 * flag and closes the listener.
 */
package app.transfer;

import com.dorlara.fileTransfer.bean.FileInfo;
import com.dorlara.fileTransfer.bean.Message;
import com.dorlara.fileTransfer.wifidirect.service.ServerService;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.JsonUtil;
import app.log.LogUtil;
import app.ui.TransferNotification;

public class FileServer {
    private static String TAG = "Server";
    private ServerSocket serverSocket = null;
    /**
     * Keyed by user id, so a second login with the same id replaces the earlier entry. Changed and
     * copied only inside synchronized blocks on this map.
     */
    private HashMap<String, ServerUser> users = new HashMap<>();
    /**
     * Paths from the latest requestFileTransfer call. They are read when a peer later opens a send
     * channel, so a newer request made before that socket arrives replaces them.
     */
    private ArrayList<String> filePaths;
    private ServerService service;
    /**
     * Cleared by destroyTransferFile with type fileTransferTypeRecieve.
     */
    private TransferSession receiveChannel;
    /**
     * Cleared by destroyTransferFile with type fileTransferTypeSend.
     */
    private TransferSession sendChannel;
    /**
     * Volatile so the accept thread sees the write from shutDown without locking.
     */
    private volatile boolean stopped = false;

    public FileServer(ServerService serverService) {
        setService(serverService);
    }

    /**
     * 连接本机监听端口，使阻塞中的 accept() 返回
     */
    private void wakeAcceptor() {
        LogUtil.debug(TAG, "关闭服务器，解除accept的挂起状态");
        // The connect runs on its own thread so shutDown does not wait on it. The socket is closed
        // at once because only the return from accept matters; the accept loop also closes its end
        // after seeing the flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    // Must match the port bound in startListening.
                    socket = new Socket("127.0.0.1", 9898);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();

    }

    /**
     * Each socket gets its own thread. The first readUTF message picks the role, and the same
     * DataInputStream is handed to the new owner so later reads continue on it.
     */
    private void handleConnection(final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream dataInputStream = null;
                try {
                    dataInputStream = new DataInputStream(socket.getInputStream());
                    String infos = dataInputStream.readUTF();
                    LogUtil.debug(TAG, "-----------reciver==" + infos);
                    Message message = JsonUtil.getInstance().fromJson(infos, Message.class);
                    LogUtil.debug(TAG, "------------ content=" + message.getContent());
                    // This is a substring test on the raw JSON text, not on a parsed field. The
                    // text "loginInfos" anywhere in the message selects login, and it is checked
                    // before the transfer request.
                    if (infos.contains("loginInfos")) {
                        ServerUser serverUser = new ServerUser(socket, FileServer.this);
                        serverUser.setInputStream(dataInputStream);
                        serverUser.setUsername(message.getSendUser().getUsername());
                        serverUser.setId(message.getSendUser().getId());
                        serverUser.setSoftware(message.getSendUser().getSoftware());
                        serverUser.login();
                    } else if (infos.contains("transferFileSocketCreateRequest")) {
                        FileInfo fileInfo = message.getFileInfo();
                        LogUtil.debug(TAG, "fileInfo=" + fileInfo.toJson().toString());
                        // The peer's type describes the peer's side, so here the roles flip. A
                        // peer that sends gets a receive channel, and the channel is set to
                        // fileTransferTypeRecieve. For example, two announced files are stored as
                        // {0: first, 1: second}.
                        if (fileInfo.getType().equals("fileTransferTypeSend"))//接收文件
                        {
                            service.sendToClient("------ 创建文件接收通道 -------");
                            ArrayList<FileInfo.File> files = fileInfo.getFiles();
                            int length = files.size();
                            LogUtil.debug(TAG, "------ 创建文件接收通道 -------");
                            receiveChannel = new TransferSession(socket, FileServer.this);
                            LogUtil.debug(TAG, "fileInfo.getSendUser()===" + fileInfo.getSendUser());
                            receiveChannel.setUser(fileInfo.getSendUser());
                            receiveChannel.setInputStream(dataInputStream);
                            // Files are keyed by their position in the announced list.
                            for (int i = 0; i < length; i++) {
                                FileInfo.File file = files.get(i);
                                receiveChannel.getFiles().put(i, file);
                            }
                            receiveChannel.setTransferType("fileTransferTypeRecieve");
                            receiveChannel.onSocketCreated();

                        } else if (fileInfo.getType().equals("fileTransferTypeRecieve"))//发送文件,服务器主动发起文件发送
                        {
                            // A peer asking to receive gets a send channel. That channel uses
                            // whatever filePaths the last requestFileTransfer call stored, and
                            // names the local user as sender.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("infos", "------ 创建文件发送通道 -------");
                            service.sendToClient(jsonObject.toString());
                            LogUtil.debug(TAG, "------ 创建文件发送通道 -------");
                            sendChannel = new TransferSession(socket, FileServer.this);
                            sendChannel.setUser(getService().getLocalUser());
                            sendChannel.setInputStream(dataInputStream);
                            sendChannel.setFilePaths(filePaths);
                            sendChannel.setTransferType("fileTransferTypeSend");
                            sendChannel.onSocketCreated();

                        } else {
                            LogUtil.error(TAG, "----- 文件传输类型错误 -----");
                            socket.close();
                        }
                    } else {
                        // Messages that are neither a login nor a transfer request close the
                        // socket without a reply.
                        socket.close();
                    }

                } catch (Exception e) {
                    LogUtil.debug(TAG, "------ 客户端连接建立失败 --------- ");
                    e.printStackTrace();
                    LogUtil.exception(TAG, e);
                    // Reached on any failure, including JSON parse errors. Closing the stream also
                    // closes the socket it wraps.
                    try {
                        dataInputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }

            }
        }).start();

    }

    /**
     * The order matters. Users are notified while the map still holds them. The flag is set before
     * wakeAcceptor so the woken accept sees it and exits. Then the local service gets the same
     * server_shutdown notice.
     */
    public void shutDown() {
        LogUtil.info(TAG, "---------- shutDown() is called!");
        notifyAllUsers("server_shutdown", "type_login_logout");
        stopped = true;
        wakeAcceptor();
        Message message = new Message();
        message.setType("type_login_logout");
        message.setSendUser(service.getSystemUser());
        message.setTime(System.currentTimeMillis());
        message.setContent("server_shutdown");
        try {
            service.sendToClient(message.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起文件传输请求
     *
     * @param filePaths 文件路径，或包含 filePath 与 fileName 的 JSON 字符串
     */
    public void requestFileTransfer(ArrayList<String> filePaths) {
        // Kept so handleConnection can give the paths to the send channel when the reply
        // connection arrives.
        this.filePaths = filePaths;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("infos", "---------请求创建文件传输通道----------");
            service.sendToClient(jsonObject.toString());
            // One request per logged-in user, each with its own file list built from the same
            // paths.
            Set<Map.Entry<String, ServerUser>> entrys = snapshotUsers();
            for (Map.Entry<String, ServerUser> entry : entrys) {
                ServerUser serverUser = entry.getValue();
                ArrayList<FileInfo.File> files = new ArrayList<FileInfo.File>();
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = null;
                    String fileNameStr = null;
                    String filePath = filePaths.get(i);
                    // Each entry is parsed as JSON first. A plain path throws JSONException, and
                    // the name is then taken from the path. For example,
                    // {"filePath":"/a/b.jpg","fileName":"x.jpg"} gives the name x.jpg, while
                    // "/a/b.jpg" gives b.jpg.
                    try {
                        JSONObject jsonObject1 = new JSONObject(filePath);
                        String path = jsonObject1.getString("filePath");
                        file = new File(path);
                        fileNameStr = jsonObject1.getString("fileName");
                    } catch (JSONException e) {
                        file = new File(filePath);
                        fileNameStr = file.getName();
                    }

                    FileInfo.File fileItem = new FileInfo.File();
                    fileItem.setFileName(fileNameStr);// 文件名
                    // File.length() returns 0 for a file that does not exist, so a bad path is
                    // announced with length "0" instead of failing here.
                    fileItem.setFileLength(String.valueOf(file.length()));// 文件大小
                    files.add(fileItem);
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.setCommand("transferFileSocketCreateRequest");
                // Type Send tells the peer that this side will send. handleConnection opens the
                // send channel when an incoming request has type fileTransferTypeRecieve.
                fileInfo.setType("fileTransferTypeSend");
                fileInfo.setFiles(files);
                Message message = new Message();
                LogUtil.debug(TAG, "getServerService().getUser()=" + getService().getLocalUser());
                message.setSendUser(getService().getLocalUser());
                message.setTime(System.currentTimeMillis());
                message.setType("type_file_transfer");
                message.setFileInfo(fileInfo);
                serverUser.sendMessage(message);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addUser(ServerUser serverUser) {
        synchronized (users) {
            users.put(serverUser.getId(), serverUser);
        }

    }

    /**
     * Skips the user whose id equals exceptout's id, so exceptout must not be null. The try wraps
     * the whole loop, so an exception from one send stops delivery to the remaining users.
     */
    public void sendToOtherUsers(String content, ServerUser exceptout) {
        LogUtil.debug(TAG, "---- users.size()==" + users.size());
        try {
            Set<Map.Entry<String, ServerUser>> entrys = snapshotUsers();
            for (Map.Entry<String, ServerUser> entry : entrys) {
                ServerUser serverUser = entry.getValue();
                if (!exceptout.getId().equals(serverUser.getId())) {
                    serverUser.sendRaw(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Locks the server instance, not the user map. The type is the ending channel's own transfer
     * type: fileTransferTypeSend clears sendChannel and fileTransferTypeRecieve clears
     * receiveChannel. The matching notification, if present, is marked finished.
     */
    public synchronized void destroyTransferFile(String type) {
        LogUtil.info(TAG, "destroyTransferFile() is called!");

        if (type.equals("fileTransferTypeSend")) {
            sendChannel = null;
            TransferNotification notify = service.getSendTask();
            if (notify != null) {
                notify.setFinished(true);
            }

        } else if (type.equals("fileTransferTypeRecieve")) {
            receiveChannel = null;
            TransferNotification notify = service.getReceiveTask();
            if (notify != null) {
                notify.setFinished(true);
            }


        } else {
            LogUtil.error(TAG, "type " + type + " is unknown");
        }


    }

    public TransferSession getReceiveChannel() {
        return receiveChannel;
    }

    public ServerService getService() {
        return service;
    }

    /**
     * Returns the live map, not a copy. addUser and removeUser change it under the map's lock.
     */
    public HashMap<String, ServerUser> getUsers() {
        return users;
    }

    /**
     * Binding happens on the new thread, so a bind failure is only logged. The loop ends when an
     * accept returns after stopped is set, or when an exception is thrown. Either way, the finally
     * block closes the listener.
     */
    public void startListening() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(9898);
                    LogUtil.debug(TAG, "服务器在监听，端口号=9898");
                    while (true) {
                        Socket client = serverSocket.accept();
                        LogUtil.debug(TAG, "client.getLocalPort()=" + client.getLocalPort() + ",client.getPort()=" + client.getPort() + ",client.getInetAddress()==" + client.getInetAddress());
                        // Checked after accept returns, so the wake-up connection from
                        // wakeAcceptor is closed instead of being handled.
                        if (stopped) {
                            client.close();
                            break;
                        }
                        handleConnection(client);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LogUtil.info(TAG, "--- 关闭serverSocket ---------");
                    try {
                        if (serverSocket != null)
                            serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * When the last user leaves, the whole server shuts down. Otherwise the local service gets a
     * logout_succ JSON with the remaining count; for example, three users minus one gives
     * onlineUserNum 2.
     */
    public void userLogout(ServerUser user) {
        removeUser(user);
        Message message = new Message();
        message.setType("type_login_logout");
        message.setSendUser(service.getSystemUser());
        message.setTime(System.currentTimeMillis());
        if (getUsers().size() == 0) {

            shutDown();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("flag", "logout_succ");
                jsonObject.put("infos", user.getUsername() + "已下线,");
                jsonObject.put("onlineUserNum", getUsers().size());
                message.setContent(jsonObject.toString());
                getService().sendToClient(message.toJson().toString());
                LogUtil.info(TAG, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The user is added before counting, so the count includes them; the first login reports 1.
     */
    public void userLogin(ServerUser user) {
        addUser(user);
        String infos = user.getUsername() + "已上线。在线设备数(" + getUsers().size() + ")";
        LogUtil.info(TAG, infos);
        Message message = new Message();
        message.setContent("login_succ" + ":" + infos);
        message.setTime(System.currentTimeMillis());
        message.setSendUser(service.getSystemUser());
        message.setType("type_login_logout");
        try {
            getService().sendToClient(message.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeUser(ServerUser user) {
        synchronized (users) {
            users.remove(user.getId());
        }
    }

    /**
     * Copies the map under the lock so callers loop without holding it. A concurrent add or remove
     * then cannot disturb their iteration.
     */
    private Set<Map.Entry<String, ServerUser>> snapshotUsers() {
        synchronized (users) {
            return new HashMap<>(users).entrySet();
        }
    }

    /**
     * Sends the same notice to every user in a snapshot. An exception stops delivery to the users
     * after it.
     */
    public void notifyAllUsers(String message, String type) {
        LogUtil.debug(TAG, "---- users.size()==" + users.size());
        try {
            Set<Map.Entry<String, ServerUser>> entrys = snapshotUsers();
            for (Map.Entry<String, ServerUser> entry : entrys) {
                ServerUser serverUser = entry.getValue();
                serverUser.sendNotice(message, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setService(ServerService service) {
        this.service = service;
    }
}
