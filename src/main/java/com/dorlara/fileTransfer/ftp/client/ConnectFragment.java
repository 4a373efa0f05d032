/*
 * Lets the user edit FTP client connection settings in a list, then start or stop a connection
 * through the host FTPClientActivity. The list rows are built from a shared FtpConnectionInfo, and
 * each edit dialog writes both the changed row text and the matching settings field, so the two
 * stay in step. A radio group switches between anonymous and login modes by adding or removing the
 * two credential rows. Connecting and disconnecting update the status line and button text,
 * animate the settings panel out or in, and then hand off to the activity.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileSelectDialog;

import app.ui.TitledActivityDialog;

import app.device.DensityUtils;

import app.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import model.FtpConnectionInfo;

/**
 * Must be hosted by an FTPClientActivity, since connect, disconnect and both QR entry points cast
 * getActivity() to it.
 */
public class ConnectFragment extends Fragment
        implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static String TAG = "ConnectFragment";
    private ArrayAdapter<String> infoAdapter;
    private TextView statusView;
    private Button connectButton;
    private String usernameLabel, passwordLabel, ipLabel, portLabel, downloadLabel;
    private ListView infoListView;
    private FtpConnectionInfo settings;
    /**
     * Row order is fixed: 0 address, 1 port, 2 download path, 3 username, 4 password. Rows 3 and 4
     * exist only in login mode, and the click and dialog code addresses rows by these indices.
     */
    private List<String> infoItems;
    private RadioGroup connTypeGroup;
    private LinearLayout connInfoLayout;
    private LinearLayout scanQRLayout;

    /**
     * Each row is a label prefix followed by the current value, so the edit dialogs can later
     * split the text back into label and value. In anonymous mode it returns three rows, otherwise
     * five.
     */
    private List<String> buildInfoItems() {
        infoItems = new ArrayList<>();
        infoItems.add(ipLabel + settings.getIp());
        infoItems.add(portLabel + settings.getPort());
        infoItems.add(downloadLabel + settings.getDownloadPath());
        if (!settings.isAnonymous()) {
            infoItems.add(usernameLabel + settings.getUsername());
            infoItems.add(passwordLabel + settings.getPassword());
        }
        return infoItems;
    }

    private String[] splitKeyValue(String string) {
        int index = string.indexOf(":");
        LogUtil.debug(TAG, "index==" + index);
        String key = string.substring(0, index);
        String value = string.substring(index + 1, string.length());
        return new String[]{key, value};
    }

    /**
     * The browser starts at the external storage root. A selection updates both the settings and
     * row 2, and cancelling leaves everything unchanged.
     */
    private void pickDownloadDir() {
        FileSelectDialog selectDownloadDialog = new TitledActivityDialog(getActivity(), Environment.getExternalStorageDirectory().getPath());
        selectDownloadDialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
            @Override
            public void onSelected(String filepath) {
                settings.setDownloadPath(filepath);
                infoItems.set(2, downloadLabel + filepath);
                infoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });
        selectDownloadDialog.show3();
    }

    /**
     * The fields are prefilled from the row text after the colon, not from settings. The row text
     * and settings hold the same values because every edit updates both.
     */
    private void showLoginDialog(String usernameRow, String passwordRow) {
        String[] usernameTitleAndContent = splitKeyValue(usernameRow);
        final TextView usernameTV = new TextView(getActivity());
        usernameTV.setText(usernameTitleAndContent[0]);
        final EditText usernameET = new EditText(getActivity());
        usernameET.setText(usernameTitleAndContent[1]);
        usernameET.setTextColor(Color.BLACK);

        String[] passwordTitleAndContent = splitKeyValue(passwordRow);
        final TextView passwordTV = new TextView(getActivity());
        passwordTV.setText(passwordTitleAndContent[0]);
        final EditText passwordET = new EditText(getActivity());
        passwordET.setText(passwordTitleAndContent[1]);
        passwordET.setTextColor(Color.BLACK);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        LinearLayout dialogLayout = new LinearLayout(getActivity());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(getActivity(), 20.0F);
        dialogLayout.setPadding(padding, padding, padding, padding);
        dialogLayout.addView(usernameTV);
        dialogLayout.addView(usernameET);
        dialogLayout.addView(passwordTV);
        dialogLayout.addView(passwordET);

        builder.setTitle(getResources().getString(R.string.ftpSetLoginInfo)).setView(dialogLayout);
        // The dialog is not cancelable, so it closes only through commit or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Credentials are accepted without validation, and an empty username or password
                // is stored as is.
                String username = usernameET.getText().toString();
                String password = passwordET.getText().toString();
                if (infoItems != null) {
                    infoItems.set(3, usernameLabel + username);
                    infoItems.set(4, passwordLabel + password);
                    infoAdapter.notifyDataSetChanged();
                    settings.setUsername(username);
                    settings.setPassword(password);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The labels come from the row text, but the field values are read directly from settings.
     */
    private void showAddressDialog(String ipRow, String portRow) {
        String[] ipTitleAndContent = splitKeyValue(ipRow);
        final TextView ipTV = new TextView(getActivity());
        ipTV.setText(ipTitleAndContent[0]);
        final EditText ipET = new EditText(getActivity());
        ipET.setHint(getResources().getString(R.string.ipHint));
        ipET.setText(String.valueOf(settings.getIp()));
        ipET.setTextColor(Color.BLACK);

        String[] portTitleAndContent = splitKeyValue(portRow);
        final TextView portTV = new TextView(getActivity());
        portTV.setText(portTitleAndContent[0]);
        final EditText portET = new EditText(getActivity());
        portET.setHint(getResources().getString(R.string.portHint));
        portET.setInputType(InputType.TYPE_CLASS_NUMBER);
        portET.setText(String.valueOf(settings.getPort()));
        portET.setTextColor(Color.BLACK);

        LinearLayout dialogLayout = new LinearLayout(getActivity());
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(getActivity(), 20.0F);
        dialogLayout.setPadding(padding, padding, padding, padding);
        dialogLayout.addView(ipTV);
        dialogLayout.addView(ipET);
        dialogLayout.addView(portTV);
        dialogLayout.addView(portET);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(getResources().getString(R.string.setConnAddress))
                .setView(dialogLayout);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String ip = ipET.getText().toString();
                String port = portET.getText().toString();
                // 空或无法解析的端口按无效端口处理
                long portNumber;
                try {
                    portNumber = Long.valueOf(port);
                } catch (NumberFormatException e) {
                    portNumber = -1L;
                }
                if (!settings.isValidIp(ip)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ipSpellErr), Toast.LENGTH_SHORT).show();
                } else if (port.length() > 5 || portNumber < 0 || portNumber > 65535) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ftpInvalidPortNumber), Toast.LENGTH_SHORT).show();
                } else {
                    if (infoItems != null) {
                        infoItems.set(0, ipLabel + ip);
                        infoItems.set(1, portLabel + port);
                        infoAdapter.notifyDataSetChanged();
                        settings.setIp(ip);
                        // Integer.valueOf cannot fail here, because the range check has already
                        // confirmed that port is a number from 0 to 65535.
                        settings.setPort(Integer.valueOf(port));
                    }
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns the live settings object, not a copy, so a caller sees later edits and its own
     * changes show up in this fragment.
     */
    public FtpConnectionInfo getSettings() {
        return settings;
    }

    /**
     * Sets the connecting status first, which also relabels the button so a second press calls
     * disconnect. The panel is hidden only when the slide-out animation ends. This method never
     * sets the connected status; updateStatus is public so that state can be set from outside.
     */
    public void connect() {
        //准备工作
        updateStatus("conn_trying");
        final Animation animationConnOut = AnimationUtils.loadAnimation(getActivity(), R.anim.ftp_client_fragment_out);
        animationConnOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                connInfoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        connInfoLayout.startAnimation(animationConnOut);
        ((FTPClientActivity) getActivity()).connectFTPServer();
    }

    //从JSON字符串导入连接信息
    public boolean importConfig(String url) {
        try {
            JSONObject config = new JSONObject(url);
            String ip = config.getString("ip");
            String port = config.getString("port");
            int portNumber = Integer.valueOf(port);
            settings.setIp(ip);
            settings.setPort(portNumber);
            boolean isAnonymous = config.getBoolean("isAnonymous");
            settings.setAnonymous(isAnonymous);
            if (!isAnonymous) {
                String username = config.getString("username");
                String password = config.getString("password");
                settings.setUsername(username);
                settings.setPassword(password);
            }
            // Only rows 0 to 2 are rewritten here. Rows 3 and 4 are left to onCheckedChanged,
            // which is also called directly below because the radio group calls it only when its
            // checked button changes.
            infoItems.set(0, ipLabel + settings.getIp());
            infoItems.set(1, portLabel + settings.getPort());
            infoItems.set(2, downloadLabel + settings.getDownloadPath());
            if (isAnonymous) {
                connTypeGroup.check(R.id.anonymousConn);
            } else {
                connTypeGroup.check(R.id.safetyConn);
            }
            onCheckedChanged(connTypeGroup, connTypeGroup.getCheckedRadioButtonId());
            infoAdapter.notifyDataSetChanged();
            return true;
        } catch (JSONException | NumberFormatException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.ftpUrlParseFail), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.anonymousConn:
                settings.setAnonymous(true);
                // Removes the last two rows, which are password and then username, so the three
                // address rows remain.
                if (infoItems != null && infoItems.size() >= 5) {
                    infoItems.remove(infoItems.size() - 1);
                    infoItems.remove(infoItems.size() - 1);
                    infoAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.safetyConn:
                settings.setAnonymous(false);
                if (infoItems != null) {
                    // Overwrites rows 3 and 4 if they are still present, otherwise appends them,
                    // so the list is never left with more than five rows.
                    if (infoItems.size() > 3) {
                        infoItems.set(3, usernameLabel + settings.getUsername());
                        infoItems.set(4, passwordLabel + settings.getPassword());
                    } else {
                        infoItems.add(usernameLabel + settings.getUsername());
                        infoItems.add(passwordLabel + settings.getPassword());
                    }
                    infoAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ftpConnectBtn: {
                // The action depends on the button label set by updateStatus. Only the "connect"
                // label starts a connection, so pressing the button while connecting or connected
                // disconnects.
                if (connectButton.getText().toString().equals(getString(R.string.ftpConnect))) {
                    connect();
                } else {
                    disconnect();
                }
                break;
            }
            case R.id.scanQRLL: {
                ((FTPClientActivity) getActivity()).startQR();
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This callback runs only because onCreateView calls setHasOptionsMenu(true).
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_ftp_client_conn, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ftp_client_fragment_conn, container, false);

        usernameLabel = getResources().getString(R.string.usernameTitle);
        passwordLabel = getResources().getString(R.string.passwordTitle);
        ipLabel = getResources().getString(R.string.ipTitle);
        portLabel = getResources().getString(R.string.portTitle);
        downloadLabel = getResources().getString(R.string.downloadTitle);

        // Settings are created before the radio group is checked because the check listener writes
        // to them. Labels are loaded before buildInfoItems uses them as row prefixes.
        settings = new FtpConnectionInfo(getActivity());
        connInfoLayout = (LinearLayout) view.findViewById(R.id.connInfoLL);
        connTypeGroup = ((RadioGroup) view.findViewById(R.id.connType));
        connTypeGroup.setOnCheckedChangeListener(this);
        // The saved mode selects the initial radio button. Because infoItems is still null at this
        // point, the listener only updates settings, and buildInfoItems below decides the rows.
        if (settings.isAnonymous()) {
            connTypeGroup.check(R.id.anonymousConn);
        } else {
            connTypeGroup.check(R.id.safetyConn);
        }
        scanQRLayout = (LinearLayout) view.findViewById(R.id.scanQRLL);
        scanQRLayout.setOnClickListener(this);
        connectButton = ((Button) view.findViewById(R.id.ftpConnectBtn));
        connectButton.setOnClickListener(this);
        statusView = (TextView) view.findViewById(R.id.statusTV);
        // The initial status text is set directly rather than through updateStatus, and the button
        // keeps its layout label.
        statusView.setText(getResources().getString(R.string.ftpServerStatus)
                + getResources().getString(R.string.ftpServerNotRunning));

        infoListView = (ListView) view.findViewById(R.id.ftpInfoLV);
        infoListView.setOnItemClickListener(this);
        // The adapter wraps the infoItems list itself, so later in-place edits show up after
        // notifyDataSetChanged.
        infoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.ftp_server_item_layout, buildInfoItems());
        infoListView.setAdapter(infoAdapter);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs the change and does not reload the rows or settings.
        LogUtil.debug(TAG, "hidden==" + hidden);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on either the address or the port row opens the combined address dialog. A click
        // on either credential row opens the combined login dialog. Positions 3 and 4 exist only
        // in login mode.
        if (position == 0 || position == 1) {
            String ip = infoItems.get(0);
            String port = infoItems.get(1);
            showAddressDialog(ip, port);
        }
        if (position == 2) {
            pickDownloadDir();
        }
        if (position == 3 || position == 4) {
            String username = infoItems.get(3);
            String password = infoItems.get(4);
            showLoginDialog(username, password);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items other than the QR item fall through to the superclass result.
        switch (item.getItemId()) {
            case R.id.ftp_client_conn_qr_code:
                ((FTPClientActivity) getActivity()).startQR();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateStatus(String status) {
        String ftpServerStatusLabel = getResources().getString(R.string.ftpServerStatus);
        if ("conn_succ".equals(status)) {
            statusView.setText(ftpServerStatusLabel + getResources().getString(R.string.ftpConnected)
                    + "(" + settings.getIp() + ":" + settings.getPort() + ")");
            connectButton.setText(getResources().getString(R.string.ftpDisconnect));
        } else if ("conn_trying".equals(status)) {
            statusView.setText(ftpServerStatusLabel + getResources().getString(R.string.ftpConnecting));
            connectButton.setText(getResources().getString(R.string.ftpStopConnect));
        } else if ("conn_none".equals(status)) {
            statusView.setText(ftpServerStatusLabel + getResources().getString(R.string.ftpNoConn));
            connectButton.setText(getResources().getString(R.string.ftpConnect));
        }
    }

    /**
     * The status and button are reset first, so the next press connects again. The panel is made
     * visible when the slide-in animation starts, so it can be seen while it moves, and then the
     * activity is told to disconnect.
     */
    public void disconnect() {
        //更新数据
        updateStatus("conn_none");
        //开启动画
        final Animation animationConnIn = AnimationUtils.loadAnimation(getActivity(), R.anim.ftp_client_fragment_in);
        animationConnIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                connInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        connInfoLayout.startAnimation(animationConnIn);
        //断开连接
        ((FTPClientActivity) getActivity()).disconnectFTPServer();
    }

}
