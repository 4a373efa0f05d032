package chooser;

import android.content.Context;

import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.FileTreeNode;
import com.dorlara.filemanager.view.FileListView;

import java.util.LinkedHashMap;

/**
 * 读取文件夹内容并填充列表（PathChooserImpl 实现）。
 */
public interface EmptyChecker {

    /** 列出 path 下的条目（按 sortMethod 排序，ascending 为升序；isFileChooser 时只列文件夹），键为绝对路径 */
    LinkedHashMap<String, FileInfo2> getPathList2(FileTreeNode path, Context context, int sortMethod,
                                                  boolean ascending, boolean isFileChooser);

    /** 把读到的内容交给列表的适配器，返回条目数 */
    int refreshPathContentData2(FileListView fileListView);
}
