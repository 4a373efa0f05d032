package rar;

import java.io.File;

/**
 * 解压 rar 时的进度通知（由 RarArchive 转给 junrar 的 UnrarCallback）。
 */
public interface ExtractListener {

    /** 已处理 progress 字节，共 total 字节 */
    void onProgress(long progress, long total);

    /** 分卷压缩包的下一卷 file 是否已就绪 */
    boolean onFile(File file);
}
