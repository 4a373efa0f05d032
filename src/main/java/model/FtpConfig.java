package model;

/**
 * FTP客户端编码配置；服务器支持 OPTS UTF8 时切换为 UTF-8
 */
public class FtpConfig {
    /** 控制连接编码 */
    public static String ftpEncoding = "ISO-8859-1";
    /** 本地编码 */
    public static String localEncoding = "UTF-8";
    /** 下载服务使用的控制连接编码 */
    public static String encoding = "ISO-8859-1";
}
