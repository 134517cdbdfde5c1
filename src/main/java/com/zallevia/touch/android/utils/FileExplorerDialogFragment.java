/*
 * Shows a dialog listing the entries of one directory and hands a chosen file to a listener. build
 * fills the list once from getFileList, which creates the directory if needed, drops hidden
 * entries, sorts names case-insensitively and puts an up entry first when a parent exists.
 * Clicking a directory or the up entry dismisses this dialog and shows a new instance for the
 * target directory. Clicking a file dismisses the dialog and reports the file to the listener.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileExplorerDialogFragment extends CarlTouchDialogFragment {

	public static String TAG = "FileExplorerDialogFragment";

	/**
	 * Default directory, used when create receives a null path.
	 */
	private File path = new File(Environment.getExternalStorageDirectory()
			.toString());
	private IFileExplorerDialogListener listener;

	private FileExplorerAdapter mAdapter;

	private List<FileItem> files;

	public static FileExplorerDialogFragment create(File path,
			IFileExplorerDialogListener listener) {
		FileExplorerDialogFragment fileExplorerDialogFragment = new FileExplorerDialogFragment();
		if (path != null) {
			fileExplorerDialogFragment.setPath(path);
		}
		fileExplorerDialogFragment.setIFileExplorerDialogListener(listener);
		return fileExplorerDialogFragment;
	}

	public void setPath(File path) {
		this.path = path;
	}
	
	public void setIFileExplorerDialogListener(IFileExplorerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		builder.setTitle(Prefs.label(R.string.file_browser_choose_file));
		
		if (mAdapter == null || files == null) {
			files = getFileList(path);
			mAdapter = new FileExplorerAdapter(getActivity(), files);
		}
		
		builder.setItems(mAdapter, -1,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The concatenation uses FileItem.toString, which is the entry's name.
						File sel = new File(path + File.separator + files.get(position));
						
						
						// The directory test comes first, so only non-directory paths are compared
						// with the up label.
						if (sel.isDirectory()) {
							dismiss();
							FileExplorerDialogFragment fr = FileExplorerDialogFragment.create(sel, listener);
							fr.show(getFragmentManager(), TAG);
						} else if (files.get(position).file
								.equalsIgnoreCase(Prefs.label(R.string.file_browser_up))) {
							dismiss();
							FileExplorerDialogFragment fr = FileExplorerDialogFragment.create(path.getParentFile(), listener);
							fr.show(getFragmentManager(), TAG);
						} else if (listener != null) {
							dismiss();
							// Return file to opener 
							listener.onFileSelected(new File(path + File.separator+ files.get(position).file));
							

						}

					}
				});
		
		return builder;
	}

	private List<FileItem> getFileList(File path) {
		List<FileItem> fileList = new ArrayList<FileItem>();
		try {
			// Creates the directory chain if absent so listing can proceed; a SecurityException is
			// only logged.
			path.mkdirs();
		} catch (SecurityException e) {
			Log.e(TAG, "unable to write on the sd card ");
		}
		
		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);					
					return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
				}
			};

			String[] fList = path.list(filter);
			// File.list returns null on an I/O error or when path isn't a directory; the empty
			// array lets the loop run zero times.
			if (fList == null) {
				fList = new String[0];
			}
			
			// Example: b.txt, A.txt, c become A.txt, b.txt, c.
			Arrays.sort(fList, String.CASE_INSENSITIVE_ORDER);
			
			// The root has no parent, so it lists no up entry.
			if (path.getParentFile() != null) {
				FileItem upItem = new FileItem(
						Prefs.label(R.string.file_browser_up),
						R.drawable.directory_up);
				fileList.add(upItem);
			}
			for (int i = 0; i < fList.length; i++) {
				File sel = new File(path, fList[i]);
				FileItem item;
				if (sel.isDirectory()) {
					item = new FileItem(fList[i], R.drawable.directory_icon);
				} else {
					item = new FileItem(fList[i], R.drawable.file_icon);
				}
				fileList.add(item);
			}
		} else {
			Log.e(TAG, "path does not exist");
		}
		return fileList;
	}

	private class FileItem {

		public String file;
		public int icon;

		/**
		 * icon is unboxed into an int, so a null Integer throws.
		 */
		public FileItem(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return file;
		}
	}

	public class FileExplorerAdapter extends ArrayAdapter<FileItem> {

		public FileExplorerAdapter(Context context, java.util.List<FileItem> objects) {

			super(context, R.layout.alertdialog_list_item,
					R.id.alertdialog_list_item_text,objects);
		}

		@Override
		public  View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			TextView textView = (TextView) view.findViewById(R.id.alertdialog_list_item_text);

			// Puts the entry's icon at the left of the text, resetting it on each call so recycled
			// views show the right icon.
			textView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
			// 5dp converted to pixels
			int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
			
			// Rounds to the nearest pixel: at density 1.5, 7.5 + 0.5 truncates to 8 px.
			textView.setCompoundDrawablePadding(dp5);

			return view;
		}
	}
	
}
