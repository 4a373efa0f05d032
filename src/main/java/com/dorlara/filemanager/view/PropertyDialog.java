/*
 * Shows properties of the selected paths as title/content rows in a list and fills in size, type,
 * resolution and checksums as background threads report them. createContentView builds the rows,
 * whose positions the handler depends on: 0 name, 1 path, 2 type, 3 size and, for a single
 * non-directory only, 4 MD5, 5 SHA-256 and 6 resolution. startCalculation, called after the dialog
 * is shown, starts a FileStatsCalculator and, for one file, two digest threads, all posting to
 * handler. The handler edits the row maps and notifies the adapter. The commit button sets
 * committed, stops the calculator and resets the controller's selection; long-pressing a row
 * copies its content to the clipboard.
 */
package com.dorlara.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.filemanager.R;

import app.task.FileStatsCalculator;
import app.device.ClipboardUtil;
import app.device.FileChecksum;
import app.device.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyDialog extends BaseDialog implements AdapterView.OnItemLongClickListener {

	private ArrayList<String> checkedPaths;
	private PropertyAdapter adapter;
	/**
	 * Map keys for each row's title and content, in the same order as the adapter's target view
	 * ids.
	 */
	private String[] keys = new String[]{"title", "content"};
	private ArrayList<Map<String, String>> properties;
	private FileStatsCalculator fileInfoTask;
	private String fileType = "";
	/**
	 * Set by the commit button; once true, checksum results that arrive later are dropped.
	 */
	private boolean committed = false;
	

	
	public PropertyDialog(Context context) {
		super(context);
	}
	
	
	/**
	 * Reads checkedPaths, so setup must have run first; an empty list fails at get(0).
	 */
	private ArrayList<Map<String, String>> buildProperties(String[] keys) {

		ArrayList<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String fileName = null;
		String fileParent = null;
		boolean singleIsDirectory = false;

		Log.d("jucf", "checkedPaths.size()==" + checkedPaths.size());
		// 多个文件，只以第一文件为准。
		if (checkedPaths.size() > 1) {
			// For several selections the name row shows the multiple_files text, the path row
			// shows only the first path's parent, and the checksum and resolution rows are left
			// out.
			fileName = context.getString(R.string.multiple_files);
			fileParent = FileUtils.getParentPath(checkedPaths.get(0));
			singleIsDirectory = false;

		} else {
			final String absPath = checkedPaths.get(0);
			final File file = new File(absPath);
			fileName = FileUtils.getFileName(checkedPaths.get(0));
			// For a single selection the path row holds the item's own absolute path, and
			// singleIsDirectory decides whether the checksum rows are added.
			fileParent = file.getAbsolutePath();
			singleIsDirectory = file.isDirectory();
		}

		Map<String, String> fName = new HashMap<String, String>();
		fName.put(keys[0], context.getString(R.string.propertyFileName));
		fName.put(keys[1], fileName);
		results.add(fName);

		Map<String, String> fPath = new HashMap<String, String>();
		fPath.put(keys[0], context.getString(R.string.propertyFilePath));
		fPath.put(keys[1], fileParent);
		results.add(fPath);

		Map<String, String> fType = new HashMap<String, String>();
		fType.put(keys[0], context.getString(R.string.propertyFileType));
		// Type and size start as placeholders, "" and "0", and are overwritten by the
		// calculation_filesize_update message.
		fType.put(keys[1], "");
		results.add(fType);

		Map<String, String> fSize = new HashMap<String, String>();
		fSize.put(keys[0], context.getString(R.string.propertyFileSize));
		fSize.put(keys[1], "0");
		results.add(fSize);

		// These three rows exist only for exactly one non-directory, so positions 4 to 6 are valid
		// only then; both digests start with the calculating text.
		if (!singleIsDirectory && (checkedPaths.size() == 1)) {
			Map<String, String> fMD5 = new HashMap<String, String>();
			fMD5.put(keys[0], context.getString(R.string.propertyFileMD5));
			fMD5.put(keys[1], context.getString(R.string.calculating));
			results.add(fMD5);

			Map<String, String> fSHA256 = new HashMap<String, String>();
			fSHA256.put(keys[0], context.getString(R.string.propertyFileSHA256));
			fSHA256.put(keys[1], context.getString(R.string.calculating));
			results.add(fSHA256);

			Map<String, String> fRes = new HashMap<String, String>();
			fRes.put(keys[0], context.getString(R.string.propertyResolution));
			fRes.put(keys[1], "");
			results.add(fRes);
		}

		return results;
	}
	
	
	/**
	 * Bound to the Looper of the constructing thread; each case changes maps inside properties and
	 * then calls notifyDataSetChanged so the list redraws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case R.id.calculation_filesize_update: {
					int fileNum = msg.getData().getInt("fileNum");
					long fileSize = msg.getData().getLong("fileSize");
					String res = msg.getData().getString("resolution");
					// For 3 files totalling 2048 bytes this gives FileUtils.formatSize(2048)
					// followed, in parentheses, by the total string, 3 and the item string.
					String value = FileUtils.formatSize(fileSize) + "(" + context.getString(R.string.total) +
							" " + fileNum + " " + context.getString(R.string.item) + ")";

					// Rows are addressed by position, so this depends on the order buildProperties
					// uses.
					Map<String, String> map = properties.get(2);
					fileType = msg.getData().getString("fileType");
					map.put(keys[0], context.getString(R.string.propertyFileType));
					map.put(keys[1], fileType);

					map = properties.get(3);
					map.put(keys[0], context.getString(R.string.propertyFileSize));
					map.put(keys[1], value);

					if (checkedPaths.size() == 1) {
						File file = new File(checkedPaths.get(0));

						if (!file.isDirectory()) {
							// A non-empty resolution fills row 6; otherwise the row is removed
							// only while the list still has seven entries, so it is taken out at
							// most once.
							if (res != null && !res.equals("")) {
								map = properties.get(6);
								map.put(keys[1], res);

							} else if (properties.size() == 7) {
								properties.remove(6);
							}
						}
					}

					adapter.notifyDataSetChanged();

				}
				break;

				case R.id.calculation_check_code_md5:{
					// Digest threads may finish after commit, so their results are ignored once
					// committed is set.
					if(!committed){
						
						String md5 = msg.getData().getString("md5");
						Map<String, String> map = properties.get(4);
						map.put(keys[0], context.getString(R.string.propertyFileMD5));
						map.put(keys[1], md5);
						adapter.notifyDataSetChanged();
					}
				}
				break;
				
				case R.id.calculation_check_code_sha256: {
					if(!committed){
						
						String sha256 = msg.getData().getString("sha-256");
						Map<String, String> map = properties.get(5);
						map.put(keys[0], context.getString(R.string.propertyFileSHA256));
						map.put(keys[1], sha256);
						adapter.notifyDataSetChanged();
					}
				}
				break;

			}
		}
	};
	
	
	/**
	 * Must follow a show call, since the handler writes to properties and adapter created in
	 * createContentView, and must come before the commit click, which calls setRunning on
	 * fileInfoTask.
	 */
	public void startCalculation(){
		fileInfoTask = new FileStatsCalculator(context, handler, checkedPaths);
		Thread thread = new Thread(fileInfoTask);
		thread.start();
		
		if(checkedPaths.size() == 1){
			final File file = new File(checkedPaths.get(0));
			// Checksums are computed only for one non-directory, matching the rows buildProperties
			// adds; MD5 and SHA-256 run on separate threads, so either may arrive first.
			if(!file.isDirectory()){
				// 创建获取md5的线程
				new Thread(new Runnable() {
					@Override
					public void run() {

						long st = System.currentTimeMillis();
						String fileDigest = FileChecksum.getFileDigest(file, "MD5");
						long ed = System.currentTimeMillis();
						Log.d("jucf", "md5 time =" + (ed - st));
						Message msg = handler.obtainMessage();
						msg.what = R.id.calculation_check_code_md5;
						Bundle data = new Bundle();
						data.putString("md5", fileDigest);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}).start();

				// 创建获取Sha256的线程
				new Thread(new Runnable() {
					@Override
					public void run() {

						long st = System.currentTimeMillis();
						String sha256Digest = FileChecksum.getFileDigest(file, "SHA-256");
						long ed = System.currentTimeMillis();
						Log.d("jucf", "Sha256 time =" + (ed - st));
						
						Message msg = handler.obtainMessage();
						msg.what = R.id.calculation_check_code_sha256;
						Bundle data = new Bundle();
						data.putString("sha-256", sha256Digest);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	
	public void setup(FileListView controller, ArrayList<String> checkedPaths){
		this.checkedPaths = checkedPaths;

		setPositiveButton(context.getString(R.string.commit), new PositiveClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// committed is set first so checksum messages still queued are ignored, then the
				// calculator is told to stop and the list selection is cleared.
				committed = true;
				fileInfoTask.setRunning(false);
				controller.getListener().onAllSelectionChanged(false);
				controller.setAllUnselected(false);
			}
		});
	}
	

	@Override
	protected View createContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_property2, null);
		
		ListView contentLV = (ListView) view.findViewById(R.id.contentLV);
		contentLV .setOnItemLongClickListener(this);
		
		properties = buildProperties(keys);
		
		adapter = new PropertyAdapter(context, properties, R.layout.property_layout_item,
				keys, new int[] { R.id.titleTV, R.id.contentTV });
		
		contentLV .setAdapter(adapter);
	
		setCancelable(false);

		return view;
	}

	
	/**
	 * Delegates entirely to SimpleAdapter, which binds each map's title and content values to
	 * titleTV and contentTV.
	 */
	class PropertyAdapter extends SimpleAdapter{

		public PropertyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the texts from the pressed row's views, so the copied value is whatever the row
		// shows at that moment, including the calculating text.
		TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
		TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
		
		boolean copySucc = ClipboardUtil.copyToClipboard(context, contentTV.getText().toString());
		if(copySucc){
			Toast.makeText(context, titleTV.getText().toString() + " " + context.getString(R.string.copySucc), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, titleTV.getText().toString() + " " + context.getString(R.string.copyFail), Toast.LENGTH_LONG).show();
		}
		
		// Returning true consumes the long press, so no regular item click follows.
		return true;
	}
}
