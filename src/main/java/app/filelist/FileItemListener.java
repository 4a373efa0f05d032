/*
 * Receives the file item whose row was tapped or long-pressed.
 */
package app.filelist;

import model.FileItem;

public interface FileItemListener

{
    void onItemTap(FileItem item);

    void onLongItemClick(FileItem item);
}
