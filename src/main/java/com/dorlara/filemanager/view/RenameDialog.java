/*
 * Lets the user rename the selected files: one file gets a name field with its base name
 * preselected, several files get a name plus a start number and an optional suffix. The call order
 * is setup, which stores the controller and registers the commit and cancel buttons, then
 * showRename, which picks the title and shows through showWithTitle, then optionally watchName
 * once the dialog exists. Committing validates the name and renames through
 * FileUtils.renameWithResult. When that fails on a restricted storage root, it retries through
 * StorageUtils with storage access or broadcasts a request for access. Renamed paths are reported
 * to the controller and the selection is cleared.
 */
package com.dorlara.filemanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;

import app.log.LogUtil;
import storage.StorageUtils;
import app.ui.KeyboardUtils;
import app.device.ArchiveFormats;
import app.device.FileUtils;
import listeners.NameTextWatcher;

import java.io.File;
import java.util.ArrayList;

public class RenameDialog extends BaseDialog implements BaseDialog.PositiveClickListener{

	private FileListView controller;
	private EditText nameText;
	private String originalName;
	private EditText beginNumberText;
	private EditText suffixText;
	private String title;
	/**
	 * Collects the paths that failed in a multi-file rename; the summary toast counts them.
	 */
	private ArrayList<String> failedPaths = new ArrayList<String>();
	
	
	public RenameDialog(Context context) {
		super(context);
	}
	

	/**
	 * Maps a renameWithResult code to a message: -1, 1, 2 and 3 each have a string, and any other
	 * code shows an empty toast.
	 */
	private void showRenameError(int result) {
		String msg = "";
		if (result == -1) {
			msg = controller.getContext().getString(R.string.renameFileOthers);
		} else if (result == 1) {
			msg = controller.getContext().getString(R.string.renameFileSame);
		} else if (result == 2) {
			msg = controller.getContext().getString(R.string.renameFileNotExist);
		} else if (result == 3) {
			msg = controller.getContext().getString(R.string.renameFileNewNameExist);
		}
		Toast.makeText(controller.getContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected View createContentView() {
		View view = null;
		// The layout depends on the selection size; showRename has already rejected an empty
		// selection.
		if (controller.getSelectedPaths().size() == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_rename_file, null);
		} else if (controller.getSelectedPaths().size() > 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_rename_files, null);
		}
		nameText = (EditText) view.findViewById(R.id.renameFileNameET);
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();
		originalName = FileUtils
				.getFileName(controller.getSelectedPaths().get(0));
		if (controller.getSelectedPaths().size() == 1) {

			nameText.setText(originalName);

			// Selects the name up to its last dot, for example 0 to 5 in photo.jpg, or the whole
			// name when there is no dot.
			Selection.setSelection(nameText.getText(), 0, (originalName
					.lastIndexOf(".") == -1) ? originalName.length() : originalName
					.lastIndexOf("."));
		}
		
		// Looked up in whichever layout was inflated and may be null if that layout lacks them;
		// the multi-file branch checks beginNumberText for null.
		beginNumberText = (EditText) view.findViewById(R.id.renameFileBeginNumET);
		suffixText = (EditText) view.findViewById(R.id.renameFileSuffixET);
		
		KeyboardUtils.showKeyboard(nameText);

		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = nameText.getText().toString();
		if (name == null || name.trim().equals("")) {
			Toast.makeText(controller.getContext(),
					controller.getContext().getString(R.string.fileNameCanNotNull), Toast.LENGTH_SHORT).show();
		} else {

			// A name that fails isValidName stops here with a toast listing the forbidden
			// characters, before any file is touched.
			if (!FileUtils.isValidName(name)) {

				Toast.makeText(context, context.getString(R.string.file_name_no) + "\\ / * : ? | < >", Toast.LENGTH_LONG).show();
				return;
			}

			System.out.println("------------ name==" + name);
			ArrayList<String> checkedPaths = controller.getSelectedPaths();

			if (checkedPaths.size() == 1) {

				LogUtil.debug("", "checkedPaths.get(0)==" + checkedPaths.get(0));

				int result = FileUtils.renameWithResult(context,
						checkedPaths.get(0), name, ArchiveFormats.thumbnailDir);
				// A code of 4 is treated as success: the controller is given the new full path,
				// built from the parent path plus the new name.
				if (result == 4) {
					String parentPath = FileUtils.getParentPath(checkedPaths.get(0));
					controller.renameFile(checkedPaths.get(0), parentPath + name );
					controller.getSelectedPaths().clear();
					controller.clearSelections();

				} else if (StorageUtils.isRestrictedPath(controller.getCurrentPath().getRoot().getPath())) {
					// When the direct rename failed and the current root is restricted, the rename
					// is retried with storage access; without access a request is broadcast and
					// the selection is left unchanged.
					if (StorageUtils.hasStorageAccess(context)) {

						//此处处理的是外置卡的重命名
						boolean renamed = StorageUtils.renameWithStorageAccess(
								context, new File(checkedPaths.get(0)), name);

						if (renamed) {
							controller.renameFile(checkedPaths.get(0), FileUtils.getParentPath(checkedPaths.get(0)) + name);
							controller.getSelectedPaths().clear();
							controller.clearSelections();
						} else {
							showRenameError(result);
							controller.getSelectedPaths().clear();
							controller.clearSelections();
						}
					} else {
						Intent intent = new Intent();
						intent.setAction(MainActivityBroadcastReceiver.ACTION_REQUEST_STORAGE_ACCESS);
						context.sendBroadcast(intent);
					}

				} else {
					showRenameError(result);
					controller.getSelectedPaths().clear();
					controller.clearSelections();
				}
			} else {// 多文件重命名
				// The start number defaults to 0; a non-numeric or out-of-range entry keeps that default.
				String beginNumStr = (beginNumberText != null)?beginNumberText.getText().toString().trim():"";
				int beginNum = 0;
				if (beginNumberText != null && !beginNumStr.equals("")) {
					try {
						beginNum = Integer.valueOf(beginNumStr);
					} catch (NumberFormatException e) {
						beginNum = 0;
					}
				}
				String suffix = suffixText.getText().toString().trim();
				// File i gets name plus (beginNum + i), followed by either the value
				// getFileExtension returns for the original or the suffix: with name img, start 5
				// and suffix .png, the third file becomes img7.png.
				boolean accessRequested = false;
				for (int i = 0; i < checkedPaths.size(); i++) {
					int result;
					String parentPath = FileUtils.getParentPath(checkedPaths.get(i));
					String tempNewName;
					if (suffix.equals("")) {
						tempNewName = name + (beginNum + i) + FileUtils.getFileExtension(checkedPaths.get(i));
						result = FileUtils.renameWithResult(context,
								checkedPaths.get(i),tempNewName,
								ArchiveFormats.thumbnailDir);
						if (result == 4) {
							controller.renameFile(checkedPaths.get(i), parentPath + tempNewName);
						}
					} else {
						tempNewName = name + (beginNum + i) + suffix;
						result = FileUtils.renameWithResult(context,
								checkedPaths.get(i),tempNewName,
								ArchiveFormats.thumbnailDir);
						if (result == 4) {
							controller.renameFile(checkedPaths.get(i), parentPath + tempNewName);
						}
					}

					// On a restricted root a failed rename is retried with storage access and
					// added to failedPaths only if that retry fails; without access the file is
					// counted as failed and a request is broadcast once.
					if ( result != 4) {
						if (StorageUtils.isRestrictedPath(controller.getCurrentPath().getRoot().getPath())) {

							if (StorageUtils.hasStorageAccess(context)) {

								// 此处处理的是外置卡的重命名
								boolean renamed = StorageUtils.renameWithStorageAccess(
										context, new File(checkedPaths.get(i)),
										tempNewName);

								if (!renamed) {
									failedPaths.add(checkedPaths.get(i));
								} else {
									controller.renameFile(checkedPaths.get(i), parentPath + tempNewName);
								}

							} else {
								failedPaths.add(checkedPaths.get(i));
								if (!accessRequested) {
									accessRequested = true;
									Intent intent = new Intent();
									intent.setAction(MainActivityBroadcastReceiver.ACTION_REQUEST_STORAGE_ACCESS);
									context.sendBroadcast(intent);
								}
							}

						} else {
							failedPaths.add(checkedPaths.get(i));
						}
					}
					
					System.out.println("-------------- flag = " + result );
				}
					// The success count is the selection size minus failedPaths; the selection is
					// cleared in both cases.
					if (failedPaths.size() == 0) {
						controller.getSelectedPaths().clear();
						controller.clearSelections();
					} else {
						String msg ="重命名成功文件"+(checkedPaths.size() - failedPaths.size())+ "个,失败文件"+ failedPaths.size() + "个.";
						Toast.makeText(controller.getContext(),msg , Toast.LENGTH_LONG).show();
						controller.getSelectedPaths().clear();
						controller.clearSelections();
					}
			}

			dialog.dismiss();
		}
	}

	/**
	 * Rejects an empty selection with an exception before showing, which createContentView relies
	 * on.
	 */
	public void showRename(int iconId) throws Exception{
		if (controller.getSelectedPaths().size() == 1) {
			title = context.getString(R.string.action_rename);
		} else if (controller.getSelectedPaths().size() > 1) {
			title = context.getString(R.string.rename_files);
		} else {
			throw new Exception("---------- 重命名文件个数为零 ------------");
		}
		
		showWithTitle(title, iconId);
	}

	public void setup(FileListView controller) {
		this.controller = controller;
		setPositiveButton(context.getString(R.string.commit), RenameDialog.this);
		setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Needs the shown dialog, because getButton reads from dialog; the commit button starts
	 * disabled and is handed, with originalName, to NameTextWatcher.
	 */
	public void watchName(){
		Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		confirm.setEnabled(false);
		nameText.addTextChangedListener(new NameTextWatcher(context, originalName, confirm)) ;
	}
}
