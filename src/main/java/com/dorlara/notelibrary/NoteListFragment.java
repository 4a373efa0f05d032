/*
 * Fragment that lists the markdown notes from a notebook folder on external storage in a BaseFlow
 * grid, newest first, and lets the user add, open, rename and delete them. onCreate makes sure the
 * folder exists and copies a bundled sample note into it when absent; onCreateView scans the
 * folder, builds one coloured NoteItem per markdown file and wires the grid's listeners. Opening a
 * note starts MarkDownContentActivity with an asset page URL carrying the note path. Each change
 * made through the dialogs is applied to the file first and then to the grid.
 */
package com.dorlara.notelibrary;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import note.DialogUtils;
import note.NoteItem;

public class NoteListFragment extends Fragment {

    private static String TAG="NoteListFragment";

    private final String notebookDir=Environment.getExternalStorageDirectory() + "/YouYoung/notebook";
    private View addButton;

    /**
     * The colour argument is a resource id, resolved here to an actual colour value.
     */
    private NoteItem createFlowItem(String title, String path, int color){
        NoteItem item=new NoteItem();
        item.setText(title);
        item.setPath(path);
        item.setColor(getActivity().getResources().getColor(color));
        return item;
    }

    private void openNote(NoteItem item){
        Log.d(TAG,"flowItem.getText=="+item.getPath());
        Intent intent = new Intent(getActivity(), MarkDownContentActivity.class);//第一个参数是当前页面,第二个是要跳转到的页面
        // The note path and the saved isAutoTitle setting are appended unencoded; a never-saved
        // setting is null and appears as the text "null".
        String url="file:///android_asset/notebook_release_v1.0.3/index.html?path="+item.getPath()
                +"&isAutoTitle="
                +SettingsUtils.getSetting(getActivity(),"isAutoTitle")
                ;
        intent.putExtra("uri", url);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建笔记仓库目录
        File notebook=new File(notebookDir);
        // Created before the sample copy below, which writes into this directory.
        if(!notebook.exists()){
            notebook.mkdirs();
        }

        // 拷贝示例笔记
        FileUtils.copyAssets(getActivity(),"notebook_release_v1.0.3/markdown/sample.md",notebookDir,false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_note_list,container,false);
        addButton=view.findViewById(R.id.addNoteTV);
        final BaseFlow flow= (BaseFlow) view.findViewById(R.id.notesFlow);

        final int colors[]={
                R.color.colorPrimary0,
                R.color.colorPrimary1,
                R.color.colorPrimary2,
                R.color.colorPrimary3,
                R.color.colorPrimary4,
                R.color.colorPrimary5,
                R.color.colorPrimary6,
                R.color.colorPrimary7,
                R.color.colorPrimary9,
                R.color.colorPrimary10,
                R.color.colorPrimary11,
                R.color.colorPrimary12,
                R.color.colorPrimary13,
                R.color.colorPrimary14,
                R.color.colorPrimary20,
                R.color.colorPrimary21,
                R.color.colorPrimary22,
                R.color.colorPrimary23,
                R.color.colorPrimary24,
                R.color.colorPrimary25,
                R.color.colorPrimary26,
                R.color.colorPrimary27,
                R.color.colorPrimary28,
                R.color.colorPrimary19,
                R.color.colorPrimary18,
                R.color.colorPrimary17,
                R.color.colorAccent15
        };

        // 添加新笔记
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The formatted current time becomes the file name, with spaces replaced by
                // underscores.
                String txt=TimeUtils.format(new Date()).replace(" ","_");

                Random random = new Random();
                int colorId= random.nextInt(colors.length);

                NoteItem flowItem = createFlowItem(txt+".md",notebookDir + "/" + txt+".md",colors[colorId]);
                File file=new File(flowItem.getPath());
                // If the file cannot be created the click ends without adding a tile or opening
                // the note.
                if (!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Inserted at the top, matching the newest-first order used when the list is
                // loaded.
                flow.addItem(0,flowItem);

                flow.scrollToPosition(0);
                openNote(flowItem);
            }
        });

        List<NoteItem> items=new ArrayList<>();
        File file=new File(notebookDir);
        File[] files=file.listFiles();
        if(files!=null){
            for (int i = 0; i < files.length; i++) {
                File tmp=files[i];
                // Extension match ignores case, so "Plan.MD" and "x.markdown" are both listed.
                if(tmp.getName().toLowerCase().endsWith(".md") || tmp.getName().toLowerCase().endsWith(".markdown")){
                    Random random = new Random();
                    int colorId= random.nextInt(colors.length);
                    NoteItem item=createFlowItem(files[i].getName(),files[i].getAbsolutePath(),colors[colorId]);
                    items.add(item);
                }
            }
        }

        // false sorts newest modification time first.
        List<NoteItem> rs=FileUtils.sortFiles(items,false);

        // setData needs an ArrayList; the list built above is an ArrayList, so the cast holds.
        flow.setData((ArrayList)rs);

        flow.setOnItemClickListener(new BaseFlowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The item comes from the tile's tag set during binding, not from the position.
                NoteItem item= (NoteItem) view.getTag();

                openNote(item);
            }
        });
        flow.setOnItemLongClickListener(new BaseFlowAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                final NoteItem item= (NoteItem) view.getTag();
                final File file=new File(item.getPath());

                DialogUtils.showDialog(getActivity(),
                        "重命名",
                        file.getName(),
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the new name from the EditText with id rename_note inside
                                // the dialog.
                                String name=((EditText)((AlertDialog)dialog).findViewById(R.id.rename_note)).getText().toString();
                                Log.d("jucf","name=="+name);
                                // An unchanged name does nothing.
                                if(!name.equals(file.getName())){
                                    File t=new File(file.getParent(),name);
                                    // Stops when another file already has the name, unless only
                                    // letter case differs (e.g. "a.md" to "A.md"), or when the
                                    // rename itself fails; in both cases the tile is left
                                    // unchanged.
                                    if((t.exists() && !name.equalsIgnoreCase(file.getName())) || !file.renameTo(t)){
                                        return;
                                    }
                                    // Item text and path change only after the file was renamed,
                                    // then the row at the long-pressed position is redrawn.
                                    item.setText(name);
                                    item.setPath(t.getAbsolutePath());
                                    flow.updateItem(position);
                                }
                            }
                        },"取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },"删除",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tile is removed when the file was deleted or is already
                                // gone, and kept when the file still exists.
                                if(file.delete() || !file.exists()){
                                    flow.removeItem(position);
                                }
                            }
                        }
                );
            }
        });

        return view;
    }

}
