package com.dorlara.filemanager.bean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;

import java.util.LinkedHashMap;

import chooser.EmptyChecker;

/**
 * 文件加载后台任务（在后台线程执行文件加载）
 * 加载文件后通过 Handler 通知 FileListView 更新 UI
 */
public class FileLoadTask implements Runnable
{
    private FileListView fileListView;  // 文件列表容器
    private FileTreeNode rootFile;  // 要加载的文件夹节点

    public FileLoadTask(FileTreeNode rootFile, FileListView fileListView) {
        this.rootFile = rootFile;
        this.fileListView = fileListView;
    }

    @Override
    public void run() {
        // The static flag is cleared before the scan starts, so readers see it as false while
        // loading is still in progress.
        FileListView.filesLoaded = false; // 重置加载标志
        // 1. 获取 EmptyChecker
        EmptyChecker emptyChecker = fileListView.getEmptyChecker();
        // 2. 读取视图状态（位置与滚动标志）
        ViewState config = fileListView.getSortOption();
        // When the sort option is null, nothing is loaded and no message reaches the UI, so the
        // flag stays false.
        if (config != null) {
            // 3. 构建文件映射（扫描文件夹内容）
            LinkedHashMap<String,FileInfo2> fileMap = emptyChecker.getPathList2(
                    rootFile,  // 要加载的文件夹
                    fileListView.getContext(),  // 上下文
                    config.getPosition(),  // 列表位置
                    config.isScrolled(),  // 滚动标志
                    fileListView.isCanSelect()  // 是否可选择
            );
            // The map is set before the message is posted, so the UI handler always finds the new
            // data when it runs.
            fileListView.setFileMap(fileMap); // 4. 将映射传给 FileListView 主列表

            long loadedTime = System.currentTimeMillis(); // 5. 记录完成时间，通知 UI 加载完成
            Handler uiHandler = fileListView.getUiHandler();
            Message msg = uiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // The completion time is sent under the key "time" for the receiver to read.
            bundle.putLong("time", loadedTime);
            msg.setData(bundle);
            // R.id.FILES_DATA_LOADED is used as the message code that the UI handler switches on.
            msg.what = R.id.FILES_DATA_LOADED;
            uiHandler.sendMessage(msg);
        }
    }
}
