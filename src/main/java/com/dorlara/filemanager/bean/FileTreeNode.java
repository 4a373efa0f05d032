/*
 * Extends FileInfo2 with links to a parent node and a root node, so folders can be walked upward
 * from any node. Its own subFileNum, warnInfos and prePath fields hide the protected ones in
 * FileInfo2. The overridden subFileNum accessors and setParent touch only these copies, while the
 * inherited setPrePath still writes the superclass field, which getParent never reads.
 */
package com.dorlara.filemanager.bean;

/**
 * 文件树节点模型，继承自 FileInfo2
 * 在 FileInfo2 基础上增加了树形结构关系（parent、root、subFileNum）
 */
public class FileTreeNode extends FileInfo2{

    private static final long serialVersionUID = -4096814128533738777L;


    private String subFileNum;    // 子文件数量（文件夹才有）
    private String warnInfos;     // 警告信息
    private FileTreeNode prePath; // 父文件夹引用（Parent）
    private FileTreeNode rootPath; // 根路径引用（Root）

    public FileTreeNode(String absolutePath) {
        super(absolutePath);
    }

    public void setWarnInfos(String warnInfos) {
        this.warnInfos = warnInfos;
    }

    @Override
    public String getSubFileNum() {
        return this.subFileNum;
    }

    @Override
    public void setSubFileNum(String subFileNum) {
        this.subFileNum = subFileNum;
    }

    /**
     * 判断两个文件节点是否为同一路径
     *
     * @param checkName 另一个文件节点
     * @return true=路径相同
     */
    public boolean isSamePath(FileTreeNode checkName) {
        // Exact string comparison of absolute paths, so two paths that differ only by a trailing
        // separator count as different; checkName must not be null.
        return this.getAbsolutePath().equals(checkName.getAbsolutePath());
    }

    /**
     * 设置父文件夹引用
     *
     * @param prePath 父文件夹节点
     */
    public void setParent(FileTreeNode prePath) {
        this.prePath = prePath;
    }

    /**
     * 获取父文件夹引用
     *
     * @return 父文件夹节点
     */
    public FileTreeNode getParent() {
        return prePath;
    }

    /**
     * 设置根路径引用
     *
     * @param rootPath 根路径节点
     */
    public void setRoot(FileTreeNode rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * 获取根路径引用
     *
     * @return 根路径节点
     */
    public FileTreeNode getRoot() {
        return rootPath;
    }
}
