/*
 * Builds the text of an Apache FtpServer users.properties file holding exactly one user, taken
 * from the values saved by FtpSettings. buildConfig reads the settings again on every call, so
 * anything saved before the call is picked up, and each line of the result ends with a newline.
 */
package ftp;

import android.content.Context;

import app.device.Md5Util;

/**
 * 生成Apache FtpServer的users.properties内容（密码为MD5）
 */
public class FtpConfigBuilder {
    private Context context;

    /** 在Service的字段初始化时调用，只保存context */
    public FtpConfigBuilder(Context context) {
        this.context = context;
    }

    public String buildConfig() {
        boolean anonymous = FtpSettings.isAnonymous(context);
        String name = anonymous ? "anonymous" : FtpSettings.getUsername(context);
        // In anonymous mode the stored password is ignored and the MD5 of the empty string is
        // written instead.
        String password = anonymous ? "" : FtpSettings.getPassword(context);
        // Every key shares this prefix; for example, anonymous mode gives lines such as
        // ftpserver.user.anonymous.userpassword=<md5>.
        String prefix = "ftpserver.user." + name + ".";
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append("userpassword=").append(Md5Util.md5(password)).append('\n');
        sb.append(prefix).append("homedirectory=").append(FtpSettings.getHomeDir(context)).append('\n');
        sb.append(prefix).append("enableflag=true\n");
        sb.append(prefix).append("writepermission=true\n");
        sb.append(prefix).append("maxloginnumber=0\n");
        sb.append(prefix).append("maxloginperip=0\n");
        sb.append(prefix).append("idletime=0\n");
        sb.append(prefix).append("uploadrate=0\n");
        sb.append(prefix).append("downloadrate=0\n");
        return sb.toString();
    }
}
